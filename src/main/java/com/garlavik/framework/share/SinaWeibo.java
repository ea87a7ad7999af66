/*
 * Connects the Sina Weibo account type, number 1. Sign-in does not use a web page: authenticated
 * starts SinaAuthActivity with the key, callback and spaceScope, and that screen stores the token
 * and reports to the listener. share posts a status to the Weibo API on a background thread and
 * reports back through a Handler made on the calling thread. share must therefore be called from a
 * thread with a Looper, such as the main thread.
 */
package com.garlavik.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.garlavik.framework.develop.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SinaWeibo extends Weibo {
    public final static int WEIBO_TYPE = 1;
    public final static String AUTH_URL = "https://api.weibo.com/oauth2/authorize?";
    public final static String PUBLISH_STATUS_URL = "https://api.weibo.com/2/statuses/update.json";
    public final static String PUBLISH_STATUS_URL_PIC = "https://api.weibo.com/2/statuses/upload_url_text.json";
    public final static String PUBLISH_STATUS_URL_PIC_FILE = "https://api.weibo.com/2/statuses/upload.json";

    /**
     * These are the intent extra keys that SinaAuthActivity.getFromIntent reads back.
     */
    public final static String APP_KEY = "app_key";
    public final static String APP_CALLBACK_URL = "app_callback_url";
    public final static String APP_SCOPE = "app_scope";

    private Activity mActivity;

    public SinaWeibo(Activity activity) {
        super();
        type = WEIBO_TYPE;

        mActivity = activity;
    }

    /**
     * The scope is fixed here, while authenticated sends spaceScope to the SDK screen instead.
     */
    @Override
    public String getAuthUrl() {
        Map<String, String> features = new HashMap<String, String>();

        features.put("client_id", appKey);
        features.put("redirect_uri", callBackUrl);
        features.put("response_type", "token");
        features.put("display", "mobile");
        features.put("scope", "follow_app_official_microblog");

        return AUTH_URL + ShareBridge.encodeUrl(features);
    }

    /**
     * This always returns false, so WeiboAuthenticatedActivity does not close on its own, and the
     * result comes back through the listener that SinaAuthActivity holds statically. setListener
     * runs before startActivity so that the listener is in place when the SDK answers.
     */
    @Override
    public boolean authenticated(String url, WeiboAuthenticationListener listener) {
        Intent i = new Intent(mActivity, SinaAuthActivity.class);
        i.putExtra(APP_KEY, appKey);
        i.putExtra(APP_CALLBACK_URL, callBackUrl);
        i.putExtra(APP_SCOPE, spaceScope);
        LogUtil.d("------sina share app------- appkey = " + appKey + ", callback = " + callBackUrl + ", scope = " + spaceScope);
        SinaAuthActivity.setListener(listener);

        mActivity.startActivity(i);
        return false;
    }

    @Override
    public void share(final Message message, final String token, final WeiboShareListener listener) {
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
        params.put("status", message.comment);
        params.put("url", message.imageUrl);
        LogUtil.d("------sina share------ imageUrl = " + message.imageUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String obj = null;
                    // A local file path takes priority and is uploaded with the request. Otherwise
                    // a non-empty imageUrl picks the picture-URL endpoint, and an empty one picks
                    // the plain status update.
                    if (!TextUtils.isEmpty(message.filePath)) {
                        obj = oauthBridge.httpPost(PUBLISH_STATUS_URL_PIC_FILE, params, message.filePath);
                    } else {
                        obj = oauthBridge.httpPost(TextUtils.isEmpty(message.imageUrl)
                                ? PUBLISH_STATUS_URL : PUBLISH_STATUS_URL_PIC, params);
                    }
                    // getObject gives null for an empty or non-JSON reply, and that counts as a
                    // failure.
                    JSONObject json = getObject(obj);
                    if (json == null) {
                        LogUtil.d("----sina share---- obj = null");
                        handler.post(failure);
                    } else {
                        // optString yields "" for a missing key, so the checks below never meet
                        // null. Example: {"id":123} gives resultCode "123" and success, and
                        // {"error_code":20019} gives the repeated-content failure.
                        final String errorCode = json.optString("error_code");
                        final String resultCode = json.optString("id", "");
                        LogUtil.d("-----sina share----- errorCode = " + errorCode + ", resultCode = " + resultCode + ", obj = " + obj);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The error code is tested first, so it decides the outcome even
                                // when an id is also present.
                                if (errorCode.equals("20019")) {
                                    listener.onPostFailure("分享失败，内容重复");
                                } else if (TextUtils.isEmpty(resultCode)) {
                                    listener.onPostFailure("分享失败");
                                } else {
                                    listener.onPostSuccess("分享成功");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions are printed and reported as a failure.
                    e.printStackTrace();
                    handler.post(failure);
                }
            }
        }).start();

    }
}
