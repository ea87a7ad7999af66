/*
 * Parses a server order response and either launches the UnionPay payment screen through
 * UPPayAssistEx or reports a failure. startPay passes the JSON to parserPayInfo, which fills a
 * PayHolder. Its success flag chooses between the SDK call and payFail, and any exception along
 * the way also ends in payFail with the exception's message.
 */
package com.garlavik.framework.pay3.unipay;

import android.app.Activity;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.pay3.Pay3;

import org.json.JSONObject;

/***
 * 银联支付，通过银联SDK发起支付。
 * 
 */
public class UniPay3 extends Pay3{

	public UniPay3(Activity activity) {
		super(activity);
	}

	@Override
	public void startPay(final String payInfo) {
		try {
			PayHolder payHolder = parserPayInfo(payInfo);
			if (payHolder.isSuc) {
				UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class,
						payHolder.spId, payHolder.sysProvider,
						payHolder.orderInfo, payHolder.mode);
			} else {
				payFail(payHolder.failMsg);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			payFail(e.getMessage());
		}
	}

	/***
	 * 支付失败，通知回调
	 * 
	 * @param errorMsg
	 */
	private void payFail(String errorMsg) {
		// Failures reach the caller as a message with what set to 2 and the error text as obj,
		// sent through mCallback from Pay3.
		Message message = mCallback.obtainMessage();
		message.what = 2;
		message.obj = errorMsg;
		mCallback.sendMessage(message);
	}

	private PayHolder parserPayInfo(String payInfo) throws Exception {
		PayHolder payHolder = new PayHolder();

		JSONObject obj = new JSONObject(payInfo);
		// optInt yields 0 when the key is missing or not numeric, so only an explicit 1 counts as
		// success.
		payHolder.isSuc = obj.optInt("successful") == 1;
		if (payHolder.isSuc) {
			obj = obj.optJSONObject("payment_info");
			payHolder.orderInfo = obj.optString("tn");
			payHolder.mode = obj.optString("transType");
		} else {
			payHolder.failMsg = obj.optString("error_msg");
		}
		return payHolder;
	}

	/***
	 * 只用作本地测试
	 * 
	 * @param payInfo
	 * @return
	 */
	private PayHolder testParserPayInfo(String payInfo) {
		PayHolder payHolder = new PayHolder();
		payHolder.orderInfo = payInfo;
		payHolder.isSuc = true;
		payHolder.spId = "";
		payHolder.sysProvider = "";
		payHolder.mode = "01";
		return payHolder;
	}

	private class PayHolder {
		public boolean isSuc;
		public String spId;
		public String sysProvider;
		public String failMsg;
		public String orderInfo;
		public String mode;
	}

}
