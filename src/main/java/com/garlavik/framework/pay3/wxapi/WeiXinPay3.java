/*
 * Builds a WeChat PayReq from a server order response and sends it through the supplied IWXAPI,
 * using the app id given at construction. startPay prepares a failure message up front and lets
 * parserPayInfo write the server's error text into it. A null request or any exception sends that
 * message to mCallback instead of a request.
 */
package com.garlavik.framework.pay3.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.pay3.Pay3;

import java.util.List;

import org.json.JSONObject;

public class WeiXinPay3 extends Pay3 {

	private IWXAPI mApi;

	private String mAppId;

	public static final String PAY_RESULT_BROADCAST = "com.tencent.mm.payResult.action";

	public static final String KEY_PAY_RESULT = "WXPayResult";

	/**
	 * 检查本地是否安装微信客户端
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInstalled(Context context) {
		// Scans every installed package and matches the name case-insensitively; an empty list
		// gives false.
		boolean installed = false;
		final PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pi = pkgList.get(i);
			if (pi.packageName.equalsIgnoreCase("com.tencent.mm")) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	public WeiXinPay3(Activity activity, IWXAPI api, String appId) {
		super(activity);
		this.mApi = api;
		this.mAppId = appId;
	}

	@Override
	public void startPay(final String payInfo) {
		Message msg = new Message();
		msg.what = 2;
		try {
			// parserPayInfo returns null exactly when the response is not marked successful, and
			// by then it has already set msg.obj.
			PayReq payReq = parserPayInfo(payInfo, msg);
			if (payReq != null) {
				mApi.sendReq(payReq);
			} else {
				mCallback.sendMessage(msg);
			}
		} catch (Exception e) {
			msg.obj = e.getMessage();
			mCallback.sendMessage(msg);
		}
	}

	/***
	 * 解析服务器返回的订单数据的。
	 * 
	 * @param payInfo
	 * @return
	 * @throws Exception
	 *             中间可能会出现异常，把它们直接抛出去
	 */
	private PayReq parserPayInfo(String payInfo, Message msg) throws Exception {
		LogUtil.d("{WeiXin Pay}--> payInfo = " + payInfo);
		JSONObject root = new JSONObject(payInfo);

		PayReq req = null;
		// Comparing as a string accepts both a JSON string "1" and the number 1, which optString
		// turns into "1".
		if ("1".equalsIgnoreCase(root.optString("successful"))) {
			// getJSONObject throws when payment_info is missing; startPay catches that and reports
			// the exception message.
			JSONObject payObj = root.getJSONObject("payment_info");

			req = new PayReq();
			req.appId = mAppId;
			req.partnerId = payObj.optString("partnerid");
			req.prepayId = payObj.optString("prepayid");
			req.nonceStr = payObj.optString("noncestr");
			req.timeStamp = payObj.optString("timestamp");
			req.packageValue = payObj.optString("package");// "Sign=WXPay";
			req.sign = payObj.optString("sign");
			req.extData = "dealapp"; 
		} else {
			msg.obj = root.optString("error_msg");
		}
		return req;
	}
}
