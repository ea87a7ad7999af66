/*
 * Starts a payment through the framework's Pay3 clients, using WeiXinPay3 for the channel
 * "weixinpay" and MiniAliPay3 for any other value. Call setHandler first, because each new Pay3
 * receives the current handler as its callback when it is created. Both entry points catch and log
 * any failure and still return the Pay3 that was built, so a non-null result does not prove the
 * payment started.
 */
package com.garlavik.hongbao.task;

import android.app.Activity;
import android.os.Handler;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.pay3.Order3;
import com.garlavik.framework.pay3.Pay3;
import com.garlavik.framework.pay3.alipay.MiniAliPay3;
import com.garlavik.framework.pay3.wxapi.WeiXinPay3;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.thirdparty.weixin.WXAgent;

public class NativePayTask {
    private Handler mHandler;
    private Activity mActivity;

    public NativePayTask(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Returns null only for a null order. Otherwise the channel comes from order.payChannel, and
     * the Pay3 is returned even if pay() threw.
     */
    public Pay3 doPay(Order3 order) {
        if (order == null)
            return null;
        Pay3 pay = null;
        try {
            pay = getPay(order.payChannel);
            pay.setCallback(mHandler);
            pay.pay(order);
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return pay;
    }

    /**
     * 启动支付
     * @param unifyOrderId  支付信息
     * @param tunnel   支付渠道
     */
    public Pay3 startPay(String unifyOrderId, String tunnel) {
        // An order id that StringUtil.isNull rejects returns null before any Pay3 is created.
        if (StringUtil.isNull(unifyOrderId))
            return null;
        Pay3 pay = null;
        try {
            pay = getPay(tunnel);
            pay.setCallback(mHandler);
            pay.startPay(unifyOrderId);
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return pay;
    }

    @SuppressWarnings("all")
    private Pay3 getPay(String channel) {
        Pay3 pay ;
        // The test compares against the literal, so a null or unknown channel falls through to
        // Alipay.
        if ("weixinpay".equals(channel)) {
            pay = new WeiXinPay3(mActivity, WXAgent.createWXAPI(), "YOUR_WX_APP_ID");
        } else {
            pay = new MiniAliPay3(mActivity);
        }
        return pay;
    }

    @SuppressWarnings("all")
    private int getRequestCode(String channel) {
        // Uses the same channel test as getPay: 109 for "weixinpay" and 108 for every other value,
        // including null.
        if ("weixinpay".equals(channel)) {
            return 109;
        } else
            return 108;
    }

}
