// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk.auth.WeiboAuth).
// A plain stand-in: the app's key, redirect URL and scope would go to Weibo's sign-in page,
// which is not here, so nothing keeps them; SsoHandler answers on its own.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** 微博授权的应用信息 */
public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
