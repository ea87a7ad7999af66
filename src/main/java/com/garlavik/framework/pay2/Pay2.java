/*
 * Base class for a payment channel. pay sends the order number, the user's credentials, mPayMethod
 * and the order's client pay type to the pay server, showing a progress dialog while it waits. The
 * asynchronous reply goes to the subclass's startPay, but only on HTTP 200. mPaying blocks
 * repeated pay calls until that reply arrives. The URL set through setPayUrl is used when not
 * empty; otherwise AppConfig.PAY_URL is stored and used.
 */
package com.garlavik.framework.pay2;

import android.app.Activity;
import android.app.ProgressDialog;

import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class Pay2 {

    /**
     * 支付成功
     */
    public static final int PAY_RESULT_SUC = 1;

    /**
     * 开始支付
     */
    public static final int PAY_RESULT_START = 0;

    /**
     * 支付失败
     */
    public static final int PAY_RESULT_FAILURE = 2;

    /**
     * 支付取消
     */
    public static final int PAY_RESULT_CANCEL = 3;

    /**
     * 支付方式 支付宝
     */
    public static final int PAY_METHOD_ALI = 1;

    /**
     * 支付方式 银联
     */
    public static final int PAY_METHOD_UNION1 = 2;

    /**
     * 支付方式 银联
     */
    public static final int PAY_METHOD_UNION2 = 3;

    /**
     * 支付方式 财付通
     */
    public static final int PAY_METHOD_TEN = 7;

    /**
     * 微信支付
     */
    public static final int PAY_METHOD_WEIXIN = 10;

    protected Activity mActivity;
    private ProgressDialog mProgressDialog;
    /**
     * Set when pay sends a request and cleared in its callback. While it is true, further pay
     * calls return without doing anything.
     */
    private boolean mPaying = false;

    /**
     * 支付方式 参见PAY_METHOD_* 的定义
     */
    protected int mPayMethod;

    /**
     * A null or empty value is replaced with AppConfig.PAY_URL the first time pay runs, and that
     * default then stays.
     */
    protected String mPayUrl;

    public Pay2(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 设置支付路径
     *
     * @param url
     */
    public void setPayUrl(String url) {
        mPayUrl = url;
    }

    /**
     * 获取支付签名串
     *
     * @param order
     */
    public void pay(Order2 order) {
        if (!mPaying) {
            mPaying = true;
            // 请求订单
            HttpRequester httpRequester = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", defaultString(order.userId));
            params.put("access_token", defaultString(order.accessToken));
            params.put("order_no", defaultString(order.orderNo));
            params.put("pay_method", defaultString(String.valueOf(mPayMethod)));
            params.put("client_pay_type", defaultString(String.valueOf(order.clientPayType)));
            // WeChat payments also send the value of SuNetEvn.getIpAddress() as additional_info.
            if (mPayMethod == PAY_METHOD_WEIXIN) {
                params.put("additional_info", SuNetEvn.getIpAddress());
            }

            if (StringUtil.isEmpty(mPayUrl)) {
                mPayUrl = AppConfig.PAY_URL;
            }

            outputUrl(mPayUrl, params);
            httpRequester.setParams(params);
            // The dialog is shown before the request and closed in the callback whatever the HTTP
            // status.
            showProgressDialog();

            NetworkService.getInstance().post(mPayUrl, new NetworkService.ICallback() {
                @Override
                public void onResponse(int httpStatus, String result) {
                    LogUtil.d("pay order info = " + result);
                    // The flag and dialog are reset on every response. startPay runs only for HTTP
                    // 200, so any other status ends without a call to the subclass.
                    mPaying = false;
                    closeProgressDialog();
                    if (HttpURLConnection.HTTP_OK == httpStatus) {
                        startPay(result);
                    }
                }
            }, httpRequester);

        }
    }

    /**
     * 开始支付
     */
    public abstract void startPay(String result);

    /**
     * 显示加载遮盖
     */
    public void showProgressDialog() {
        // Failures to build or show the dialog are printed and ignored, so the payment request
        // still goes ahead without a dialog.
        try {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("正在获取支付所需信息...");
            mProgressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeProgressDialog() {
        try {
            // Clearing the field after dismiss makes a second close call do nothing.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param str
     * @return
     */
    private static String defaultString(final String str) {
        // Maps null to "" so every parameter has a string value.
        return str == null ? "" : str;
    }

    /**
     * Log-only text: the pay URL followed by &key=value for each parameter in HashMap order, with
     * access_token masked as ***.
     */
    private static void outputUrl(String baseUrl, Map<String, Object> params) {
        String url = baseUrl;
        Set<String> s = params.keySet();
        Iterator<String> iter = s.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // 日志中不输出访问令牌
            String value = "access_token".equals(key) ? "***" : String.valueOf(params.get(key));
            String msg = key + "=" + value;
            url = url + "&" + msg;
        }
        LogUtil.d("pay url = " + url);
    }
}
