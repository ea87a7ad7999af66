/*
 * Starts a WeChat payment. parserPayInfo turns the server JSON into a PayReq, which startPay
 * passes to mApi. Failures never reach WeChat; they go to mHandler as what=2 with the server's
 * error_msg or the exception text. mHandler must be set through setHandler before startPay,
 * because the failure paths send to it directly.
 */
package com.garlavik.framework.pay2.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.pay2.Pay2;

import org.json.JSONObject;

/**
 * 微信支付方式
 *
 */
public class WeiXinPay2 extends Pay2 {
    protected Handler mHandler = null;
    private String mAppId;
    private IWXAPI mApi;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public WeiXinPay2(Activity activity, IWXAPI api, String appId) {
        super(activity);
        mPayMethod = PAY_METHOD_WEIXIN;
        mApi = api;
        mAppId = appId;
    }

    @Override
    public void startPay(String payInfo) {
        Message msg = new Message();
        // Every message this method sends uses what=2; success is not reported here.
        msg.what = 2;
        try {
            PayReq payReq = parserPayInfo(payInfo, msg);
            if (payReq != null) {
                // The payment's outcome is not handled in this class.
                mApi.sendReq(payReq);// 激活微信支付模块
            } else {
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            msg.obj = e.getMessage();
            mHandler.sendMessage(msg);
        }
    }

    private PayReq parserPayInfo(String payInfo, Message msg) throws Exception {
        LogUtil.d("{WeiXin Pay}--> payInfo = " + payInfo);
        JSONObject root = new JSONObject(payInfo);
        PayReq req = null;
        // Compared with "1" ignoring case. A missing field reads as "" and takes the error branch.
        if ("1".equalsIgnoreCase(root.optString("successful"))) {
            JSONObject payObj = root.getJSONObject("payment_info");
            req = new PayReq();
            // The app id comes from the constructor, not from the JSON.
            req.appId = mAppId;
            req.partnerId = payObj.optString("partnerid");
            req.prepayId = payObj.optString("prepayid");
            req.nonceStr = payObj.optString("noncestr");
            req.timeStamp = payObj.optString("timestamp");
            req.packageValue = payObj.optString("package");
            req.sign = payObj.optString("sign");
            // The same extData is sent with every request.
            req.extData = "tuan800";
        } else {
            // The error text is written into the caller's message. Returning null tells startPay
            // to send it.
            msg.obj = root.optString("error_msg");
        }

        return req;
    }

}
