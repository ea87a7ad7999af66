/*
 * Logs in through a partner page that redirects to a passport ticket URL. authenticated takes the
 * ticket from that URL and stores it in Preferences under the type-specific key, without an
 * expiry.
 */
package com.garlavik.framework.share;

import android.text.TextUtils;

import com.garlavik.framework.store.DB.beans.Preferences;

import java.util.HashMap;

public class QQConnectPassport extends Weibo {
	public static final String AUTH_URL = "http://passport.deals-portal.example/sso/partner_login/qq_connect?";

	public static final String PASSPORT_LOGIN_URL = "http://passport.deals-portal.example/m/sessions/ticket";
	
	public static final String PASSPORT_HTTPS_LOGIN_URL = "https://passport.deals-portal.example/m/sessions/ticket";

	public static final int WEIBO_TYPE = 9;

	public QQConnectPassport() {
		super();
		type = WEIBO_TYPE;
	}

	@Override
	public String getAuthUrl() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", appKey);
		map.put("return_to", callBackUrl);
		map.put("view", "wap");
		return AUTH_URL + ShareBridge.encodeUrl(map);
	}

	@Override
	public boolean authenticated(String url, WeiboAuthenticationListener listener) {
		boolean result = false;
		if (url.startsWith(PASSPORT_LOGIN_URL)||url.startsWith(PASSPORT_HTTPS_LOGIN_URL)) {
			String ticket = null;
			String[] paths = url.split("/");
			for (int i = 0, count = paths.length; i < count; i++) {
				// the ticket is the path segment after "ticket"
				if ("ticket".equals(paths[i]) && i + 1 < count) {
					ticket = paths[i + 1];
					break;
				}
			}
			if (!TextUtils.isEmpty(ticket)) {
				Preferences.getInstance().save(
						WeiboConstance.WEIBO_TOKEN_PREFIX + type, ticket);
				result = true;
			}
		} else if (url.contains("error")) {
			result = true;
			listener.onAuthenticationFailure("登录失败");
		}
		return result;
	}

	@Override
	public void share(Message message, String token,
			WeiboShareListener listener) {
	}
}
