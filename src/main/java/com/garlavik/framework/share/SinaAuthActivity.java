/*
 * Runs the Sina Weibo SDK sign-in that SinaWeibo.authenticated starts. onCreate reads the app key,
 * callback URL and scope from the intent, then starts single sign-on through SsoHandler. The SDK
 * reports to AuthListener, which saves a valid token in Preferences under the Sina key, tells the
 * static listener, and closes the screen whatever the outcome. onActivityResult must hand results
 * to the SsoHandler, because the SDK's client app answers through it.
 */
package com.garlavik.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.beans.Preferences;

public class SinaAuthActivity extends Activity {
    private String appKey;
    private String callBackUrl;
    private String scope;

    private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    /**
     * This is static because a listener cannot travel in an intent. setListener must run before
     * this activity starts, or the callbacks have nobody to report to; a screen the system
     * recreates in a new process has none, and then the outcome is only stored.
     */
    private static WeiboAuthenticationListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFromIntent();
        AuthWeibo();
    }

    /**
     * A missing intent leaves all three values null, and they reach WeiboAuth as null.
     */
    private void getFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            appKey = intent.getStringExtra(SinaWeibo.APP_KEY);
            callBackUrl = intent.getStringExtra(SinaWeibo.APP_CALLBACK_URL);
            scope = intent.getStringExtra(SinaWeibo.APP_SCOPE);
        }
    }

    private void AuthWeibo() {
        mWeiboAuth = new WeiboAuth(this, appKey, callBackUrl, scope);
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        // The handler is kept in a field because onActivityResult needs this same instance to
        // finish the exchange.
        mSsoHandler.authorize(new AuthListener());
    }

    public static void setListener(WeiboAuthenticationListener listener) {
        mListener = listener;
    }

    /**
     * Each callback ends with finish, so the screen lives for only one sign-in attempt.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.d("Auth exception : " + e.getMessage());
            if (mListener != null) {
                mListener.onAuthenticationFailure("认证失败");
            }
            finish();
        }

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a token the SDK reports as session-valid is saved. Otherwise the bundle's
            // "code" value is appended to the failure text, and a missing code appends the word
            // null.
            if (mAccessToken.isSessionValid()) {
                // The SDK gives the moment the token lapses, in milliseconds; it is stored in
                // seconds. For example, 1,086,400,000 ms stores 1,086,400.
                long expire_in = Long.valueOf(mAccessToken.getExpiresTime());
                Preferences.getInstance().save(WeiboConstance.WEIBO_TOKEN_PREFIX + SinaWeibo.WEIBO_TYPE, mAccessToken.getToken(),
                        expire_in / 1000l);

                if (mListener != null) {
                    mListener.onAuthenticationSuccess("认证成功");
                }
            } else {
                String code = values.getString("code");
                if (mListener != null) {
                    mListener.onAuthenticationFailure("认证失败" + code);
                }
            }

            // This runs after either branch, so a rejected token also closes the screen.
            finish();
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onAuthenticationFailure("认证失败");
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field stays null until AuthWeibo has run, and any result that arrives before then is
        // ignored.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
