// Stand-in for the RenRen Android SDK (com.renn.rennsdk.RennClient).
// A plain stand-in, no RenRen login page behind it: login() answers the login listener at once as
// a user who cancels (onLoginCanceled). Only a test's own call to answerNextLogin makes the next
// login() answer as a user who signs in: the token is kept and onLoginSuccess is called.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

/** 人人网 SDK 的入口 */
public class RennClient {

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCanceled();
    }

    private static RennClient sInstance;
    private static AccessToken sNextToken;

    private LoginListener mLoginListener;
    private AccessToken mAccessToken;

    public static synchronized RennClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RennClient();
        }
        return sInstance;
    }

    /** 测试用：下一次 login 以这个 token 登录成功 */
    public static synchronized void answerNextLogin(String accessToken, long expiresIn) {
        AccessToken token = new AccessToken();
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
        sNextToken = token;
    }

    /** 替身没有登录页，应用信息不用 */
    public void init(String appId, String apiKey, String secretKey) {
    }

    public void setScope(String scope) {
    }

    public void setTokenType(String tokenType) {
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    public void login(Activity activity) {
        AccessToken token;
        synchronized (RennClient.class) {
            token = sNextToken;
            sNextToken = null;
        }
        // The listener is answered before login returns, while the SDK answers only after its
        // login page closes.
        if (token != null) {
            mAccessToken = token;
            mLoginListener.onLoginSuccess();
        } else {
            mLoginListener.onLoginCanceled();
        }
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
