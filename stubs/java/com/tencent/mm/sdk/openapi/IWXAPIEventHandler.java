// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler).
// A plain stand-in: receives the responses IWXAPI.handleIntent finds in an Intent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 接收微信返回的结果 */
public interface IWXAPIEventHandler {

    /**
     * The SDK's interface also has onReq.
     */
    void onResp(BaseResp resp);
}
