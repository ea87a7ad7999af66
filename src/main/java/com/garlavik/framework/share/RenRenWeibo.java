/*
 * Renren sharing: authenticated logs in through the RennClient SDK and stores the resulting token
 * and its expiry in Preferences. share publishes a feed entry with a signed form POST to the REST
 * endpoint on a background thread. getSig signs the parameters, openUrl sends them, readStream
 * reads the reply, and the reply's post_id decides success. The login activity is kept in a static
 * field, so every instance shares the one most recently passed to a constructor.
 */
package com.garlavik.framework.share;

import android.app.Activity;
import android.os.Handler;

import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.beans.Preferences;
import com.garlavik.framework.util.MD5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RenRenWeibo extends Weibo {

	public static final String AUTH_URL = "https://graph.renren.com/oauth/authorize?";

	public static final String PUBLISH_STATUS_URL = "https://api.renren.com/restserver.do";

	public static final int WEIBO_TYPE = 4;

	private RennClient rennClient;

	private static Activity mActivity;

	private AccessToken mToken;

	public RenRenWeibo(Activity activity) {
		super();
		type = WEIBO_TYPE;
		mActivity = activity;
	}

	@Override
	public String getAuthUrl() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_id", appKey);
		map.put("redirect_uri", callBackUrl);
		map.put("response_type", "token");
		map.put("display", "touch");
		map.put("scope", "publish_feed status_update");
		return AUTH_URL + ShareBridge.encodeUrl(map);
	}

	public String getSig(Map<String, String> params_sig) {
		// Keys are sorted, then joined as key=value with no separator, followed by appSecret and
		// hashed. For {v=1.0, format=JSON} the input is format=JSONv=1.0 plus the secret.
		Set<String> keys = params_sig.keySet();
		int len = keys.size();
		String[] arr_param = keys.toArray(new String[len]);
		Arrays.sort(arr_param);
		StringBuilder sbuilder = new StringBuilder();
		for (int i = 0; i < arr_param.length; i++) {
			sbuilder.append(arr_param[i] + "=" + params_sig.get(arr_param[i]));
		}
		sbuilder.append(appSecret);

		return MD5Util.getMD5(sbuilder.toString());
	}

	@Override
	public boolean authenticated(String url, final WeiboAuthenticationListener listener) {
		// 初始化SDK
		rennClient = RennClient.getInstance(mActivity);
		// url is not read here; login runs in the SDK and the outcome arrives only through the
		// listener, so the method returns true at once.
		rennClient.init(appId, appKey, appSecret);
		rennClient.setScope(spaceScope);
		rennClient.setTokenType("bearer");
		// 登录, 设置登录监听器
		rennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				// 执行回调操作
				mToken = rennClient.getAccessToken();
				// Expiry is stored as epoch seconds: now plus the token's expiresIn.
				Preferences.getInstance().save(WeiboConstance.WEIBO_TOKEN_PREFIX + WEIBO_TYPE,mToken.accessToken, System.currentTimeMillis() / 1000L + mToken.expiresIn);
				listener.onAuthenticationSuccess("分享成功");
			}
			@Override
			public void onLoginCanceled() {
				listener.onAuthenticationFailure("分享失败");
			}
		});
		rennClient.login(mActivity);
		return true;
	}

	@Override
	public void share(Message message, String token, final WeiboShareListener listener) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("method", "feed.publishFeed");
		params.put("v", "1.0");
		params.put("name", "[" + message.fromType + "]");
		params.put("description", message.comment);
		params.put("url", message.url);
		params.put("access_token", token);
		params.put("format", "JSON");
		params.put("image", message.imageUrl);
		params.put("message", "分享宝贝");
		// sig is computed before it is added, so the signature covers every other parameter but
		// not itself.
		params.put("sig", getSig(params));
		// The Handler belongs to the calling thread, which needs a Looper; both outcomes are
		// posted back to it.
		final Handler handler = new Handler();
		final Runnable failure = new Runnable() {
			@Override
			public void run() {
				listener.onPostFailure("分享失败");
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = openUrl(params);
					final JSONObject obj = getObject(response);
					if (obj == null) {
						handler.post(failure);
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (obj.getInt("post_id") > 0) {
									listener.onPostSuccess("分享成功");
								} else {
									listener.onPostFailure("分享失败");
								}
							} catch (JSONException e) {
								listener.onPostFailure("分享失败");
							}
						}
					});
				} catch (Exception e) {
					// Network errors, wrapped by openUrl, are logged and reported as a failure.
					LogUtil.w(e);
					handler.post(failure);
				}
			}
		}).start();

	}

	private String openUrl(Map<String, String> params) {
		try {
			URL url = new URL(PUBLISH_STATUS_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty(
					"User-Agent",
					System.getProperties().getProperty("http.agent")
							+ " Renren_Android_SDK_v2.0");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.getOutputStream().write(
					ShareBridge.encodeUrl(params).getBytes("UTF-8"));

			InputStream is;
			// Non-200 replies are read from the error stream so their body still reaches
			// getObject. Any failure is rethrown as a RuntimeException that share catches.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
			}

			try {
				return readStream(is);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private String readStream(InputStream in) throws IOException {
		final StringBuilder sb = new StringBuilder();
		// Lines are concatenated without their line breaks, and the stream is closed even if
		// reading fails.
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		try {
			String line = r.readLine();
			while (line != null) {
				sb.append(line);
				line = r.readLine();
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}
}
