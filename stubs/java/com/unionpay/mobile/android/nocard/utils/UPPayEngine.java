// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.nocard.utils.UPPayEngine).
// A plain stand-in, no UnionPay behind it: pay answers "fail" without a transaction number and
// otherwise "cancel" (the user left the pay screen); nothing is paid. Only a test's own call to
// answerNext sets another answer ("success", "fail" or "cancel"), for the next pay alone.
package com.unionpay.mobile.android.nocard.utils;

import android.content.Context;

/** 银联支付引擎 */
public class UPPayEngine {

    private static String sNextAnswer;

    public UPPayEngine(Context context) {
    }

    /** 测试用：设定下一次 pay 的结果 */
    public static synchronized void answerNext(String payResult) {
        sNextAnswer = payResult;
    }

    /** 支付交易流水号为 tn 的订单，返回 pay_result */
    public String pay(String tn) {
        synchronized (UPPayEngine.class) {
            String answer = sNextAnswer;
            sNextAnswer = null;
            if (tn == null || tn.length() == 0) {
                return "fail";
            }
            return answer != null ? answer : "cancel";
        }
    }
}
