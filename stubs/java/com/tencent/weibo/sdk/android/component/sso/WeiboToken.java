// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.component.sso.WeiboToken).
package com.tencent.weibo.sdk.android.component.sso;

/** 单点登录得到的授权信息；expiresIn 为有效秒数 */
public class WeiboToken {
    public String openID;
    public String accessToken;
    public long expiresIn;
    public String omasKey;
}
