/*
 * Implements Kaixin sharing as an OAuth2 implicit flow. getAuthUrl builds the authorize link, and
 * authenticated pulls the token from the redirect and stores it in Preferences under the
 * type-specific key, with an expiry in epoch seconds. share then posts a record on a background
 * thread using that token.
 */
package com.garlavik.framework.share;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.garlavik.framework.store.DB.beans.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KaixinWeibo extends Weibo {
	public static final String AUTH_URL = "http://api.kaixin001.com/oauth2/authorize?";

	public static final String PUBLISH_STATUS_URL = "https://api.kaixin001.com/records/add.json";

	public static final int WEIBO_TYPE = 3;

	public KaixinWeibo() {
		super();
		type = WEIBO_TYPE;
	}

	@Override
	public String getAuthUrl() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client", "1");
		map.put("client_id", appKey);
		map.put("redirect_uri", callBackUrl);
		map.put("response_type", "token");
		map.put("scope", "create_records");
		return AUTH_URL + ShareBridge.encodeUrl(map);
	}

	@Override
	public boolean authenticated(String url, WeiboAuthenticationListener listener) {

		boolean result = false;
		// A callback URL containing error reports failure to the listener yet still returns false,
		// the same as a URL that is not the callback.
		if (url.startsWith(callBackUrl)) {
			if (url.contains("error")) {
				listener.onAuthenticationFailure("认证失败！");
				return result;
			}
			// The token arrives in the fragment, so swapping the first '#' for '?' lets
			// getQueryParameter read it. For example, callback#access_token=t&expires_in=3600
			// stores t expiring 3600 seconds after now.
			Uri uri = Uri.parse(url.replaceFirst("#", "?"));
			String token = uri.getQueryParameter("access_token");
			if (!TextUtils.isEmpty(token)) {
				// expireTime
				try {
					// A non-numeric expires_in skips saving the token, but result still becomes
					// true.
					long expire_in = Long.valueOf(uri
							.getQueryParameter("expires_in"));
					Preferences.getInstance().save(
							WeiboConstance.WEIBO_TOKEN_PREFIX + type, token,
							System.currentTimeMillis() / 1000L + expire_in);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public void share(final Message message, final String token,
			final WeiboShareListener listener) {
		// The Handler binds to the calling thread, which must have a Looper; listener callbacks
		// are posted back to it from the worker thread.
		final Handler handler = new Handler();
		final Runnable failure = new Runnable() {
			@Override
			public void run() {
				listener.onPostFailure("分享失败");
			}
		};
		final ShareBridge oauthBridge = new ShareBridge();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", token);
		params.put("content", message.comment);
		params.put("picurl", message.imageUrl);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = oauthBridge.httpPost(PUBLISH_STATUS_URL,
							params);
					JSONObject obj = getObject(response);
					if (obj == null) {
						handler.post(failure);
						return;
					}
					final String errorCode = obj.optString("error_code");
					final int resultCode = obj.optInt("rid");
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Error code 400 is checked before rid, so it decides the outcome even
							// when a positive rid is present.
							if (errorCode.equals("400")) {
								listener.onPostFailure("分享失败，30秒内只能发一篇");
							} else if (resultCode > 0) {
								listener.onPostSuccess("分享成功");
							} else {
								listener.onPostFailure("分享失败");
							}
						}
					});
				} catch (Exception e) {
					// Request errors are printed and reported as a failure.
					e.printStackTrace();
					handler.post(failure);
				}
			}

		}).start();
	}
}
