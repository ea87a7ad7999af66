/*
 * Base for payment channels: pay posts the order identity to AppConfig.PAY_URL asynchronously and
 * hands a status-200 reply body to the subclass's startPay, which runs the channel's own payment.
 * The isPay flag makes further pay calls do nothing until the pending request answers, and a
 * progress dialog on mActivity covers that wait. Outcomes reach the caller only as Handler
 * messages with the PAY_RESULT codes, so setCallback must come before pay for any result to
 * arrive.
 */
package com.garlavik.framework.pay3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;

import java.util.HashMap;
import java.util.Map;

public abstract class Pay3 {

    public static final int PAY_RESULT_START = 0; // 支付开始
    public static final int PAY_RESULT_SUC = 1; // 支付成功
    public static final int PAY_RESULT_FAILURE = 2; // 支付失败
    public static final int PAY_RESULT_CANCEL = 3; // 支付取消
    public static final int PAY_RESULT_TIMEOUT = 4; // 下最订单接口超时

    public static final String PAY_METHOD_ALIPAY = "alipay";
    public static final String PAY_METHOD_UNION = "unionpay";
    public static final String PAY_METHOD_WEIXIN = "weixinpay";
    public static final String PAY_METHOD_TENPAY = "tenpay";

    protected Handler mCallback = null;
    protected Activity mActivity;

    /**
     * Set when a request is sent and cleared only in onResponse, so if no response ever arrives,
     * later pay calls do nothing.
     */
    private boolean isPay;
    private ProgressDialog mDialog;

    protected Pay3(Activity activity) {
        mActivity = activity;
    }

    public void setCallback(Handler handler) {
        this.mCallback = handler;
    }

    public void pay(Order3 order) {

        if (!isPay) {
            isPay = true;
            HttpRequester requester = new HttpRequester();

            Map<String, Object> params = new HashMap<>();
            params.put("user_id", order.userId);
            params.put("access_token", order.accessToken);
            params.put("order_id", order.orderNo);
            params.put("pay_channel", order.payChannel);
            // Only the weixinpay channel sends the device IP address as additional_info.
            if (PAY_METHOD_WEIXIN.equals(order.payChannel)) {
                params.put("additional_info", SuNetEvn.getIpAddress());
            }

            outputUrl(AppConfig.PAY_URL, params);

            requester.setParams(params);
            showDialog();
            NetworkService.getInstance().post(AppConfig.PAY_URL, new NetworkService.ICallback() {

                @Override
                public void onResponse(int status, String result) {
                    LogUtil.d("pay3 order info = " + result);
                    // The flag and the dialog are reset before startPay runs, so a new pay can
                    // start even if the subclass throws.
                    isPay = false;
                    closeDialog();
                    // Any non-200 status is reported as PAY_RESULT_TIMEOUT with no message
                    // payload.
                    if (status == 200) {
                        startPay(result);
                    } else if (mCallback != null) {
                        mCallback.sendEmptyMessage(PAY_RESULT_TIMEOUT);
                    }
                }
            }, new Object[]{requester});
        }
    }

    public abstract void startPay(String payInfo);

    /**
     * A failure to show the dialog is only logged, so the request still goes out.
     */
    private void showDialog() {
        try {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage("正在获取支付信息...");
            mDialog.show();
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }

    private void closeDialog() {
        try {
            // Clearing mDialog makes a second close a no-op.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }

    private static void outputUrl(String url, Map<String, Object> map) {
        String result = url;
        for (String key : map.keySet()) {
            // keep the token out of the log
            Object value = "access_token".equals(key) ? "***" : map.get(key);
            result += "&" + key + "=" + value;
        }
        LogUtil.d("pay3 url = " + result);
    }
}
