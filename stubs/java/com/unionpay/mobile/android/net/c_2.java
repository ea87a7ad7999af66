// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.net.c, obfuscated): the
// connection that sends a d_2 request. A plain stand-in that reaches no address: it plays UnionPay's
// test transaction-number server itself and answers each request with a new transaction number
// (21 digits: the time to the second and a sequence number).
package com.unionpay.mobile.android.net;

import com.unionpay.mobile.android.utils.h_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 与银联服务器的连接 */
public class c_2 {

    private static int sSequence;

    private final d_2 mRequest;
    private String mBody;

    public c_2(d_2 request) {
        mRequest = request;
    }

    /** 发送请求，返回 0 表示成功 */
    public int a() {
        h_2.c("uppay", "gettn (answered here, not sent): " + mRequest.url);
        synchronized (c_2.class) {
            sSequence = (sSequence + 1) % 10000000;
            mBody = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                    + String.format(Locale.ROOT, "%07d", sSequence);
        }
        return 0;
    }

    /** 应答内容 */
    public String c() {
        return mBody;
    }
}
