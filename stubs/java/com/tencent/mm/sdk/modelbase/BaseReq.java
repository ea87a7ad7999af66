// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelbase.BaseReq).
// A plain stand-in: the base of the requests the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

/** 发往微信的请求 */
public abstract class BaseReq {

    public String transaction;
}
