// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.component.sso.OnAuthListener).
package com.tencent.weibo.sdk.android.component.sso;

/** 单点登录结果 */
public interface OnAuthListener {

    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onAuthFail(int result, String err);

    void onAuthPassed(String name, WeiboToken token);
}
