// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk.auth.sso.SsoHandler).
// A plain stand-in, no Weibo client or sign-in page behind it: authorize() answers at once as a
// user who cancels (onCancel). Only a test's own call to answerNextSignIn makes the next
// authorize() answer as a user who signs in: onComplete with the Bundle the SDK gives
// (access_token, expires_in in seconds, uid).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** 微博单点登录 */
public class SsoHandler {

    private static Bundle sNextSignIn;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    /** 测试用：下一次 authorize 以这个帐号登录成功 */
    public static synchronized void answerNextSignIn(String uid, String accessToken, long expiresIn) {
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(expiresIn));
        sNextSignIn = values;
    }

    private static synchronized Bundle takeSignIn() {
        Bundle values = sNextSignIn;
        sNextSignIn = null;
        return values;
    }

    public void authorize(WeiboAuthListener listener) {
        // The listener is called before authorize returns, while the SDK answers later, once the
        // Weibo client or its sign-in page has returned.
        Bundle values = takeSignIn();
        if (values != null) {
            listener.onComplete(values);
        } else {
            listener.onCancel();
        }
    }

    /** 替身不打开微博客户端，没有要转交的结果 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
