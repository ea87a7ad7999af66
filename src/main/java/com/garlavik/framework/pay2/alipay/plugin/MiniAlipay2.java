/*
 * Runs an Alipay payment through the embedded PayTask SDK instead of the service binder. startPay
 * sends what=0, builds the order with the inherited payOrderInfo and starts PayTask. Both
 * listeners go to checkPayResult. That method rebuilds the result in the
 * resultStatus={..};memo={..};result={..} shape so it can reuse AliPay2's memo extraction and
 * signature-to-status mapping.
 */
package com.garlavik.framework.pay2.alipay.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.pay.PayTask;
import com.garlavik.framework.develop.LogUtil;

/**
 * 支付宝内嵌支付
 *
 */
public class MiniAlipay2 extends AliPay2 {

    public MiniAlipay2(Activity activity) {
        super(activity);
    }

    @Override
    public void setCallback(Handler handler) {
        // Only delegates, so it behaves exactly like AliPay2's version.
        super.setCallback(handler);
    }

    @Override
    public void startPay(String payInfo) {
        Message msg = new Message();
        msg.what = 0;
        callback(msg);

        try {
            String orderInfo = payOrderInfo(payInfo);
            PayTask payTask = new PayTask(mActivity, new PayTask.OnPayListener() {
                @Override
                public void onPaySuccess(Context context, String resultStatus, String memo, String result) {
                    // Success and failure share one path. The reported status comes from the
                    // pub_key and signature check, not from which listener fired.
                    checkPayResult(resultStatus, memo, result);
                }

                @Override
                public void onPayFailed(Context context, String resultStatus, String memo, String result) {
                    checkPayResult(resultStatus, memo, result);
                }
            });
            payTask.pay(orderInfo);
        } catch (Exception e) {
            e.printStackTrace();

            Message failure = new Message();
            failure.obj = e.getMessage();
            failure.what = 2;
            callback(failure);
        }
    }

    public void checkPayResult(String resultStatus, String resultMemo, String resultString) {
        try {
            // For example, status "9000", memo "ok" and result "r" give
            // "resultStatus={9000};memo={ok};result={r}".
            String strRet = "resultStatus={" + resultStatus + "};memo={" + resultMemo
                    + "};result={" + resultString + "}";

            String memo = "memo=";
            int imemoStart = strRet.indexOf("memo=");
            imemoStart += memo.length();
            int imemoEnd = strRet.indexOf(";result=");

            // Unlike AliPay2, a missing or earlier end marker does not throw; memo then stays the
            // literal "memo=" and is sent as that text.
            if (imemoEnd > imemoStart) {
                memo = strRet.substring(imemoStart, imemoEnd);
            }

            Message success = new Message();
            success.obj = memo.replaceAll("\\{|\\}", "");

            if (null == mPubKey) {
                success.what = 2;
                callback(success);
                return;
            }

            // 需要验证签名的情况
            ResultChecker2 resultChecker = new ResultChecker2(strRet, mPubKey);
            int retVal = resultChecker.checkSign();
            if (retVal == 1) {
                success.what = 2;
            }
            else if (retVal == 2) {
                success.what = 1;
            }
            else if (retVal == 3) {
                success.what = 3;
            } else {
                success.what = 2;
            }

            callback(success);
        } catch (Exception e) {
            // The failure is logged and then reported to the caller as what=2 with the exception
            // message.
            LogUtil.w(e);

            Message failure = new Message();
            failure.what = 2;
            failure.obj = e.getMessage();
            callback(failure);
        }
    }
}
