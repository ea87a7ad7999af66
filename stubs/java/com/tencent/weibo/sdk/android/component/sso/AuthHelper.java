// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.component.sso.AuthHelper).
// A plain stand-in, no Tencent Weibo client behind it: it plays an installed client, and auth()
// answers the registered listener at once as a user who cancels (onAuthFail). Only a test's own
// call to answerNextSignIn makes the next auth() answer as a user who signs in (onAuthPassed).
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

/** 腾讯微博单点登录 */
public class AuthHelper {

    // 用户取消授权
    private static final int AUTH_CANCEL = -1;

    private static OnAuthListener sListener;
    private static String sNextName;
    private static WeiboToken sNextToken;

    /** 测试用：下一次 auth 以这个帐号登录成功 */
    public static synchronized void answerNextSignIn(String name, WeiboToken token) {
        sNextName = name;
        sNextToken = token;
    }

    public static synchronized void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        sListener = listener;
    }

    public static synchronized void unregister(Context context) {
        sListener = null;
    }

    public static void auth(Context context, String extra) {
        OnAuthListener listener;
        String name;
        WeiboToken token;
        synchronized (AuthHelper.class) {
            listener = sListener;
            name = sNextName;
            token = sNextToken;
            sNextName = null;
            sNextToken = null;
        }
        // The listener is answered before auth returns, while the SDK answers later, once the
        // Tencent Weibo client has returned.
        if (listener == null) {
            return;
        }
        if (token != null) {
            listener.onAuthPassed(name, token);
        } else {
            listener.onAuthFail(AUTH_CANCEL, "用户取消授权");
        }
    }
}
