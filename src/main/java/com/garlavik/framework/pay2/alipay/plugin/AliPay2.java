/*
 * Runs an Alipay payment through the remote service. startPay first sends what=0 to the caller's
 * handler. It then builds a quoted key=value order string from the server JSON, which also stores
 * pub_key, and hands that string to MobileSecurePayer2 with mHandler as the reply target. mHandler
 * takes the raw result, pulls out the memo and sends a status to mCallback. Any exception becomes
 * what=2 carrying the exception text.
 */
package com.garlavik.framework.pay2.alipay.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.pay2.Pay2;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝支付公共逻辑处理，支付宝支付不同模式实现类
 *
 */
public class AliPay2 extends Pay2 {
	/**
	 * Caller's handler. While it is null, callback() drops every status message.
	 */
	protected Handler mCallback = null;
	/**
	 * Set by payOrderInfo from "pub_key". When it is null, the signature check is skipped and
	 * what=2 is reported.
	 */
	protected String mPubKey = null;
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only messages tagged RQF_PAY are handled; any other message is ignored.
				if (msg.what == AlixId.RQF_PAY) {
					String strRet = (String) msg.obj;

					String memo = "memo=";
					// For example, "resultStatus={9000};memo={ok};result={x}" gives "{ok}", which
					// becomes "ok" once the braces are stripped. If ";result=" is absent, the end
					// index is -1, substring throws, and the catch reports what=2.
					int imemoStart = strRet.indexOf("memo=");
					imemoStart += memo.length();
					int imemoEnd = strRet.indexOf(";result=");

					memo = strRet.substring(imemoStart, imemoEnd);

					Message success = new Message();
					success.obj = memo.replaceAll("\\{|\\}", "");

					if (null == mPubKey) {
						success.what = 2;
						callback(success);
						return;
					}

					// 需要验证签名的情况
					ResultChecker2 resultChecker = new ResultChecker2(strRet, mPubKey);
					// checkSign's result maps as 1→2, 2→1, 3→3, and anything else →2.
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
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				Message failure = new Message();
				failure.what = 2;
				failure.obj = ex.getMessage();
				callback(failure);
			}
		}
	};
	
	/**
	 * AlixPay is constructed with context.
	 */
	public AliPay2(Activity activity) {
		super(activity);
		mPayMethod = 1;  
	}
	
	/**
	 * Set callback handler. If nothing setting, nothing will be processed
	 * @param handler
	 */
	public void setCallback(Handler handler) {
		mCallback = handler;
	}

	/**
	 * Pay for the trade.
	 * @param payInfo pay params from server
	 */
	@Override
	public void startPay(String payInfo) {
		// what=0 is always sent first, even when payOrderInfo then throws.
		Message msg = new Message();
		msg.what = 0;
		callback(msg);

		try {
			String orderInfo = payOrderInfo(payInfo);

			MobileSecurePayer2 msp = new MobileSecurePayer2();
			// The payment runs asynchronously and its result comes back to mHandler. The boolean
			// returned by pay is ignored.
			msp.pay(orderInfo, mHandler, AlixId.RQF_PAY, mActivity);

		}
		catch (Exception e) {
			e.printStackTrace();

			Message failure = new Message();
			failure.obj = e.getMessage();
			failure.what = 2;
			callback(failure);
		}
	}

	protected void callback(Message msg) {
		if (null != mCallback) {
			mCallback.sendMessage(msg);
		}
	}

	//获取商户请求支付宝的参数
	protected String payOrderInfo(String payInfo) throws Exception {
		String strOrderInfo = "";
		JSONObject root = new JSONObject(payInfo);

		// The key is stored before the success check, so a failed response still replaces it.
		mPubKey = root.optString("pub_key", null);
		// Any value but "1" throws with error_msg, including a missing field, which optString
		// returns as "".
		if (!"1".equals(root.optString("successful"))) {
			String errorMessage = root.optString("error_msg");
			throw new Exception(errorMessage);
		}

		JSONObject joPay = root.getJSONObject("payment_info");

		String partner = joPay.optString("partner"); // 合作商户ID
		String seller = joPay.optString("seller"); // 支付宝账号
		String out_trade_no = joPay.optString("out_trade_no"); // 商户网站唯一订单号
		String subject = joPay.optString("subject"); // 商品名称
		String body = joPay.optString("body"); // 商品详情
		String total_fee = joPay.optString("total_fee"); // 商品金额
		String notify_url = joPay.optString("notify_url"); // 服务器异步通知页面路径
		// Removes the literal four-character text backslash-r-backslash-n, not real line breaks.
		String sign = joPay.optString("sign").replace("\\r\\n", ""); // 签名
		String sign_type = joPay.optString("sign_type"); // 签名类型

		//拼接支付宝需要的参数
		strOrderInfo += "partner=" + "\"" + partner + "\"";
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
		// Only sign is URL-encoded; the other values are quoted unchanged.
		strOrderInfo += "&sign=" + "\"" + URLEncoder.encode(sign, "utf-8") + "\"";
		strOrderInfo += "&sign_type=" + "\"" + sign_type + "\"";
		LogUtil.d("pay params = " + strOrderInfo);

		return strOrderInfo;
	}
}
