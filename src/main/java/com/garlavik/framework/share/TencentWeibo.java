/*
 * Connects the Tencent Weibo account type, number 2, through the Tencent SDK. authenticated
 * registers a listener with AuthHelper and then starts the SSO request. The listener unregisters
 * first, then does one of three things: falls back to the SDK's Authorize screen, reports failure,
 * or saves the token in the SDK's own store and in Preferences before it reports success. share
 * posts text with a picture URL through WeiboAPI, using the token the share screen supplies.
 */
package com.garlavik.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.beans.Preferences;

import java.util.HashMap;
import java.util.Map;

public class TencentWeibo extends Weibo {
    public final static int WEIBO_TYPE = 2;
    public final static String AUTH_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize?";
    public final static String PUBLISH_STATUS_URL = "https://open.t.qq.com/api/t/add_pic_url";

    /**
     * The placeholders are, in order: access token, content, picture URL and client IP.
     */
    private final static String QUERY_STRING = "format=json&access_token=%s&content=%s&pic_url=%s&clientip=%s";

    /**
     * This has the same four placeholders as QUERY_STRING, plus fixed oauth_version and scope
     * fields.
     */
    public static String getQueryStr() {
        return "format=json&access_token=%s&content=%s&pic_url=%s&clientip=%s&oauth_version=2.a&scope=xx";
    }

    private Activity mActivity;

    public TencentWeibo(Activity activity) {
        super();
        type = WEIBO_TYPE;

        mActivity = activity;
    }

    @Override
    public String getAuthUrl() {
        Map<String, String> features = new HashMap<String, String>();

        features.put("client_id", appKey);
        features.put("redirect_uri", callBackUrl);
        features.put("response_type", "token");
        features.put("wap", String.valueOf(2));

        return AUTH_URL + ShareBridge.encodeUrl(features);
    }

    @Override
    public boolean authenticated(String url, final WeiboAuthenticationListener listener) {
        boolean handled = false;

        // appKey must be a decimal number, because Long.valueOf throws NumberFormatException
        // otherwise, before anything is registered. The listener is registered before
        // AuthHelper.auth starts the request, so it is in place for the answer.
        AuthHelper.register(mActivity, Long.valueOf(appKey), appSecret, new OnAuthListener() {

            @Override
            public void onWeiBoNotInstalled() {
                // When the client app is missing, or too old in the next callback, the SDK's own
                // Authorize screen is opened and neither listener method is called here.
                AuthHelper.unregister(mActivity);
                Intent i = new Intent(mActivity, Authorize.class);
                mActivity.startActivity(i);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                AuthHelper.unregister(mActivity);
                Intent i = new Intent(mActivity, Authorize.class);
                mActivity.startActivity(i);
            }

            @Override
            public void onAuthFail(int result, String err) {
                // Every path unregisters the helper before leaving.
                AuthHelper.unregister(mActivity);
                listener.onAuthenticationFailure("认证失败");
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                AuthHelper.unregister(mActivity);
                String openID = token.openID;
                String accessToken = token.accessToken;

                // An empty access token counts as a failure even though the SDK passed the
                // sign-in.
                if (!TextUtils.isEmpty(accessToken)) {
                    try {
                        Util.saveSharePersistent(mActivity, "ACCESS_TOKEN", accessToken);
                        Util.saveSharePersistent(mActivity, "EXPIRES_IN", String.valueOf(token.expiresIn));
                        Util.saveSharePersistent(mActivity, "OPEN_ID", openID);
                        Util.saveSharePersistent(mActivity, "OPEN_KEY", token.omasKey);
                        // The refresh token is stored as empty, and the sign-in time is stored in
                        // seconds.
                        Util.saveSharePersistent(mActivity, "REFRESH_TOKEN", "");
                        Util.saveSharePersistent(mActivity, "CLIENT_ID", appKey);
                        Util.saveSharePersistent(mActivity, "AUTHORIZETIME",
                                String.valueOf(System.currentTimeMillis() / 1000l));
                        // 分享页从 Preferences 读令牌，和别的微博一样存下它与过期时间
                        Preferences.getInstance().save(WeiboConstance.WEIBO_TOKEN_PREFIX + type, accessToken,
                                System.currentTimeMillis() / 1000l + token.expiresIn);

                        // Success is reported only after both stores are written. The Preferences
                        // expiry is in seconds: with a clock of 1,000,000 s and an expiresIn of
                        // 604,800, it stores 1,604,800.
                        listener.onAuthenticationSuccess("认证成功");
                    } catch (NumberFormatException e) {
                        listener.onAuthenticationFailure("认证失败");
                        LogUtil.w(e);
                    }
                } else {
                    listener.onAuthenticationFailure("认证失败");
                }
            }
        });

        AuthHelper.auth(mActivity, "");
        // handled is never changed, so this returns false and the web view flow never closes on
        // its own; the listener carries the result.
        return handled;
    }

    @Override
    public void share(final Message message, final String token, final WeiboShareListener listener) {
        // The token comes from the share screen, which reads it from Preferences.
        AccountModel mAccountModel = new AccountModel(token);
        WeiboAPI weiboAPI = new WeiboAPI(mAccountModel);

        try {
            weiboAPI.addPicUrl(mActivity, message.comment, "json", 0.0, 0.0, message.imageUrl, 0, 0,
                    new HttpCallback() {
                        @Override
                        public void onResult(Object object) {
                            // A null result or an unsuccessful one reports failure.
                            ModelResult result = (ModelResult) object;
                            if (result != null && result.isSuccess()) {
                                listener.onPostSuccess("分享成功");
                            } else {
                                listener.onPostFailure("分享失败");
                            }
                        }
                    }, null, 4);
        } catch (Exception ex) {
            // Exceptions thrown by addPicUrl itself are reported as a failure here.
            listener.onPostFailure("分享失败");
            LogUtil.w(ex);
        }
    }

}
