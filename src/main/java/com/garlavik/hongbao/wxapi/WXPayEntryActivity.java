/*
 * Activity that the WeChat SDK opens with a result intent. The intent goes to the API from
 * WXAgent, which calls onResp on this handler. A payment response becomes a broadcast carrying a
 * success or fail string; a share response sends a share-success broadcast only on ERR_OK. Every
 * handled response ends in finish, so the activity does not stay on screen.
 */
package com.garlavik.hongbao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlavik.framework.pay3.wxapi.WeiXinPay3;
import com.garlavik.hongbao.thirdparty.weixin.WXAgent;
import com.garlavik.hongbao.util.Zhe800Util;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页：把结果以广播发给支付页面（"success" 为支付成功，其他为失败），然后关闭；
 * 分享结果（WXEntryActivity）只在分享成功时发出分享成功广播
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this activity is reused for a new result.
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent(WeiXinPay3.PAY_RESULT_BROADCAST);
            // Every errCode other than ERR_OK is reported as fail.
            result.putExtra(WeiXinPay3.KEY_PAY_RESULT, resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail");
            sendBroadcast(result);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Zhe800Util.sendShareSuccessBroadcast();
        }
        finish();
    }
}
