// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken).
// Reads the sign-in answer: access_token, and expires_in (seconds from now), which it turns, as the
// SDK does, into the moment the token lapses: getExpiresTime returns that moment in milliseconds.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** 授权得到的 access token */
public class Oauth2AccessToken {

    private String mToken = "";
    private long mExpiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // Only the token and its expiry are kept here, while the SDK's token also keeps uid and
        // refresh_token.
        String accessToken = values.getString("access_token");
        token.mToken = accessToken == null ? "" : accessToken;
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    /** 到期时刻，毫秒 */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }
}
