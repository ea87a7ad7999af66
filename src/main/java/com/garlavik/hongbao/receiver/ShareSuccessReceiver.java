/*
 * Reacts to a share-finished broadcast. When the stored share_type is 3 and a user is logged in,
 * it calls the share-prize endpoint with the device id and login cookie. It then updates the shake
 * counters in preferences from the JSON reply and shows a toast. In every other case it only shows
 * a plain success toast. A registered OnGetRemainCountListener is told to refresh after each reply
 * that parses.
 */
package com.garlavik.hongbao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ShareSuccessReceiver extends BroadcastReceiver {
	/**
	 * Kept from onReceive so the asynchronous callback can show toasts.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (3 == PreferencesUtils.getInteger("share_type") && Session2.isLogin()) {
			shareUserPrize();
		} else {
			Zhe800Util.showToast(context, "您已分享成功!");
		}
	}

	private void shareUserPrize() {
		HttpRequester requester = new HttpRequester();
		// onReceive calls this only when logged in, so the domain cookie is normally attached.
		if (Session2.isLogin()) {
			requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
		}
		ParamBuilder params = new ParamBuilder();
		params.append("deviceid", DeviceInfo.getDeviceId());
		params.append("platform", "android");
		NetworkService.getInstance().get(Tao800API.parseGetUrl(params.getParamList(), Tao800API.getNetwork().SHARE_USER_PRICE_URL),
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int statusCode, String response) {
						LogUtil.d("-----share-----" + response);
						// Non-200 statuses and empty bodies are dropped silently, with no toast
						// and no listener call.
						if (HttpStatus.SC_OK == statusCode && !StringUtil.isEmpty(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.optInt("status");
								String msg = jsonObject.optString("msg");
								// remain_shake_count changes only when the reply has a remaincount
								// key; otherwise the old value stays.
								if (jsonObject.has("remaincount")) {
									PreferencesUtils.putInteger("remain_shake_count", jsonObject.optInt("remaincount"));
								}
								// firstshare equal to 1 marks a first share and sets
								// shake_share_or_not to 1; any other or missing value gives the
								// plain toast.
								if (jsonObject.optInt("firstshare") == 1) {
									Zhe800Util.showToast(mContext, "您已分享成功并获得一次摇一摇机会！");
									PreferencesUtils.putInteger("shake_share_or_not", 1);
								} else {
									Zhe800Util.showToast(mContext, "您已分享成功！");
								}
								if (ShareSuccessReceiver.this.mListener != null) {
									ShareSuccessReceiver.this.mListener.setRemainCount();
								}
							} catch (Exception e) {
								LogUtil.w(e);
							}

						}
					}
				}, requester);
	}

	/**
	 * Public and may be null; set through setOnGetRemainCountListener.
	 */
	public OnGetRemainCountListener mListener;

	public interface OnGetRemainCountListener {
		void setRemainCount();
	}

	public void setOnGetRemainCountListener(OnGetRemainCountListener onGetRemainCountListener) {
		mListener = onGetRemainCountListener;
	}
}
