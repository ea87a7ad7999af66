// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.net.d, obfuscated): a request
// to UnionPay's transaction-number server. A plain stand-in: it keeps the URL; see net.c_2.
package com.unionpay.mobile.android.net;

/** 获取交易流水号的请求 */
public class d_2 {

    final String url;

    public d_2(String url) {
        this.url = url;
    }
}
