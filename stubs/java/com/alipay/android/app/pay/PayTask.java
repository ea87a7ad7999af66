// Stand-in for the Alipay mobile pay SDK (com.alipay.android.app.pay.PayTask).
// A plain stand-in, no Alipay behind it: pay() answers at once through onPayFailed with
// resultStatus 6001 (cancelled by the user), the status Alipay gives for a cancel; nothing is paid.
// Only a test's own call to answerNext sets another answer, for the next pay() alone
// (resultStatus 9000 goes to onPaySuccess, any other to onPayFailed).
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

/** 支付宝支付 */
public class PayTask {

    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private static String[] sNextAnswer;

    private Activity mActivity;
    private OnPayListener mListener;

    public PayTask(Activity activity, OnPayListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** 测试用：设定下一次 pay 的结果 */
    public static synchronized void answerNext(String resultStatus, String memo, String result) {
        sNextAnswer = new String[]{resultStatus, memo, result};
    }

    private static synchronized String[] takeAnswer() {
        String[] answer = sNextAnswer;
        sNextAnswer = null;
        return answer != null ? answer : new String[]{"6001", "用户中途取消", ""};
    }

    /**
     * orderInfo is ignored here and the listener runs on the calling thread before pay returns,
     * whereas the SDK pays the order orderInfo describes.
     */
    public void pay(String orderInfo) {
        String[] answer = takeAnswer();
        if ("9000".equals(answer[0])) {
            mListener.onPaySuccess(mActivity, answer[0], answer[1], answer[2]);
        } else {
            mListener.onPayFailed(mActivity, answer[0], answer[1], answer[2]);
        }
    }
}
