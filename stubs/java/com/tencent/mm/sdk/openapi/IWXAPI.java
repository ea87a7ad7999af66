// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.IWXAPI).
// A plain stand-in; see WXAPIFactory for what it does.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** 与微信通信的接口 */
public interface IWXAPI {

    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
