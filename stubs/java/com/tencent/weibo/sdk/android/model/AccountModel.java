// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.model.AccountModel).
package com.tencent.weibo.sdk.android.model;

/** 调用接口的帐号（access token） */
public class AccountModel {

    private final String mAccessToken;

    public AccountModel(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
