package com.garlavik.hongbao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlavik.hongbao.thirdparty.weixin.WXAgent;
import com.garlavik.hongbao.util.Zhe800Util;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享结果回调页：微信回来说分享成功时发出分享成功广播（用户取消或失败时不发），然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleResult(intent);
    }

    private void handleResult(Intent intent) {
        // 不是微信的结果时直接关闭
        if (!WXAgent.createWXAPI().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Zhe800Util.sendShareSuccessBroadcast();
        }
        finish();
    }
}
