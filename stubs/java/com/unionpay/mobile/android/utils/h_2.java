// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.utils.h, obfuscated): its log.
// A plain stand-in writing to android.util.Log.
package com.unionpay.mobile.android.utils;

import android.util.Log;

/** 银联控件的日志 */
public class h_2 {

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
