// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.global.a, obfuscated): the
// SDK's global state. A plain stand-in that keeps only the application context it is given.
package com.unionpay.mobile.android.global;

import android.content.Context;

/** 银联控件的全局设置 */
public class a_2 {

    private static Context sContext;

    /** 以应用的 context 初始化 */
    public static void a(Context context) {
        sContext = context.getApplicationContext();
    }
}
