/*
 * Runs an Alipay payment from the pay information the server returned. startPay first reports
 * PAY_RESULT_START, has payOrderInfo turn the JSON into the quoted key=value string PayTask takes,
 * and starts PayTask; its success and failure callbacks both go to checkPayResult. payOrderInfo
 * also stores the server's pub_key in mPubKey, which checkPayResult needs for ResultChecker3 to
 * verify the result, so the two must run in that order. Every outcome, exceptions included, is
 * sent to the Handler as a PAY_RESULT message.
 */
package com.garlavik.framework.pay3.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.alipay.android.app.pay.PayTask;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.pay3.Pay3;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MiniAliPay3 extends Pay3 {

    /**
     * Replaced on every payOrderInfo call, even for a rejected reply; null when the reply has no
     * pub_key, which makes checkPayResult report failure.
     */
    protected String mPubKey = null;

    public MiniAliPay3(Activity activity) {
        super(activity);
    }

    @Override
    public void startPay(String payInfo) {
        Message msg = new Message();
        msg.what = PAY_RESULT_START;
        callback(msg);
        // Stays null until payOrderInfo returns, which lets the catch tell a rejected or malformed
        // reply apart from a failure while starting PayTask.
        String orderInfo = null;
        try {
            orderInfo = payOrderInfo(payInfo);
            PayTask payTask = new PayTask(mActivity, new PayTask.OnPayListener() {

                @Override
                public void onPaySuccess(Context context, String resultStatus, String memo, String result) {
                    checkPayResult(resultStatus, memo, result);
                }

                @Override
                public void onPayFailed(Context context, String resultStatus, String memo, String result) {
                    checkPayResult(resultStatus, memo, result);
                }
            });

            payTask.pay(orderInfo);
        } catch (Exception e) {
            Message failure = new Message();
            // 服务器没给出支付信息时告诉调用方服务器的原因
            failure.obj = orderInfo == null ? e.getMessage() : "未检测到支付宝控件";
            failure.what = PAY_RESULT_FAILURE;
            callback(failure);
        }
    }

    /**
     * Rebuilds one string from the three values and cuts the memo out of it: for status A, memo ok
     * and result r, strRet is resultStatus={A};memo={ok};result={r}, the slice between memo= and
     * ;result= is {ok}, and stripping the braces leaves ok.
     */
    public void checkPayResult(String resultStatus, String resultMemo, String resultString) {
        try {
            // 解析
            String strRet = "resultStatus={" + resultStatus + "};memo={" + resultMemo + "};result={" + resultString
                    + "}";
            String memo = "memo=";
            int imemoStart = strRet.indexOf("memo=");
            imemoStart += memo.length();
            int imemoEnd = strRet.indexOf(";result=");
            // If the bounds cross, memo keeps the literal text memo= as the message.
            if (imemoEnd > imemoStart) {
                memo = strRet.substring(imemoStart, imemoEnd);
            }
            Message success = new Message();
            success.obj = memo.replaceAll("\\{|\\}", "");
            // Without a public key no signature check is attempted, and the result is reported as
            // failure with the memo text.
            if (null == mPubKey) {
                success.what = PAY_RESULT_FAILURE;
                callback(success);
            } else {
                ResultChecker3 resultChecker = new ResultChecker3(strRet, mPubKey);
                int retVal = resultChecker.checkSign();
                // 1: sign check failed, 2: sign check succeeded, 3: user canceled
                if (retVal == 1) {
                    success.what = PAY_RESULT_FAILURE;
                } else if (retVal == 2) {
                    success.what = PAY_RESULT_SUC;
                } else if (retVal == 3) {
                    success.what = PAY_RESULT_CANCEL;
                } else {
                    // Any other checker value is treated as failure.
                    success.what = PAY_RESULT_FAILURE;
                }
                callback(success);
            }
        } catch (Exception e) {
            LogUtil.w(e);
            Message failure = new Message();
            failure.what = PAY_RESULT_FAILURE;
            failure.obj = e.getMessage();
            callback(failure);
        }
    }

    /**
     * mPubKey is written before the successful flag is checked. A successful value other than "1"
     * raises an Exception carrying error_msg, and a missing payment_info makes getJSONObject throw
     * JSONException.
     */
    protected String payOrderInfo(String payInfo) throws Exception {
        JSONObject root = new JSONObject(payInfo);
        mPubKey = root.optString("pub_key", null);
        if (!"1".equals(root.optString("successful"))) {
            String errorMessage = root.optString("error_msg");
            throw new Exception(errorMessage);
        }

        JSONObject joPay = root.getJSONObject("payment_info");

        String partner = joPay.optString("partner");
        String seller = joPay.optString("seller");
        String out_trade_no = joPay.optString("out_trade_no");
        String subject = joPay.optString("subject");
        String body = joPay.optString("body");
        String total_fee = joPay.optString("total_fee");
        String notify_url = joPay.optString("notify_url");
        // The Java literal removes the four-character text \r\n, not real line breaks.
        String sign = joPay.optString("sign").replace("\\r\\n", "");
        String sign_type = joPay.optString("sign_type");

        // Each value is wrapped in double quotes and joined with &, as in partner="p"&seller="s";
        // only sign is URL-encoded as UTF-8, and the rest go in raw.
        String strOrderInfo = "partner=" + "\"" + partner + "\"";
        strOrderInfo += "&";
        strOrderInfo += "seller=" + "\"" + seller + "\"";
        strOrderInfo += "&";
        strOrderInfo += "out_trade_no=" + "\"" + out_trade_no + "\"";
        strOrderInfo += "&";
        strOrderInfo += "subject=" + "\"" + subject + "\"";
        strOrderInfo += "&";
        strOrderInfo += "body=" + "\"" + body + "\"";
        strOrderInfo += "&";
        strOrderInfo += "total_fee=" + "\"" + total_fee + "\"";
        strOrderInfo += "&";
        strOrderInfo += "notify_url=" + "\"" + notify_url + "\"";
        strOrderInfo += "&sign=" + "\"" + URLEncoder.encode(sign, "utf-8") + "\"";
        strOrderInfo += "&sign_type=" + "\"" + sign_type + "\"";
        LogUtil.d("pay params = " + strOrderInfo);
        return strOrderInfo;
    }

    /**
     * Results are dropped when no Handler was set.
     */
    protected void callback(Message msg) {
        if (mCallback != null) {
            mCallback.sendMessage(msg);
        }
    }

}
