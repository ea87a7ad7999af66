// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.languages.c, obfuscated): the
// table of the texts the SDK shows. A plain stand-in with the one text the app reads, in Chinese.
package com.unionpay.mobile.android.languages;

/** 银联控件的文字 */
public class c_2 {

    /** 当前语言的文字，a() 之后可用 */
    public static c_2 aD;

    /** 获取交易流水号时的等待提示 */
    public String M;

    /** 载入文字 */
    public static void a() {
        c_2 texts = new c_2();
        texts.M = "正在获取交易流水号，请稍候...";
        aD = texts;
    }
}
