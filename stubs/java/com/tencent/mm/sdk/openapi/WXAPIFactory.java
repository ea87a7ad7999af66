// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi.WXAPIFactory).
// A plain stand-in, no WeChat behind it: it plays an installed WeChat that supports Moments,
// takes every request (sendReq records it in SENT_REQS, for a test to see, and returns true).
// A pay request comes back unpaid (ERR_USER_CANCEL), the way WeChat answers: it opens the app's
// <package>.wxapi.WXPayEntryActivity with the PayResp in the extras; only a test's own call to
// answerNextPay sets another errCode, for the next pay request alone. A share never comes back shared.
// handleIntent reads a pay or share response from the Intent extras written by BaseResp.toBundle.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 创建 IWXAPI */
public class WXAPIFactory {

    /** 发给微信的请求，按发送顺序 */
    public static final List<BaseReq> SENT_REQS = Collections.synchronizedList(new ArrayList<BaseReq>());

    // 支持朋友圈的微信版本
    private static final int SUPPORT_API = 0x22000001;

    private static Integer sNextPayErrCode;

    /** 测试用：设定下一次支付请求的结果（BaseResp.ErrCode，ERR_OK 为已支付） */
    public static synchronized void answerNextPay(int errCode) {
        sNextPayErrCode = errCode;
    }

    private static synchronized int takePayErrCode() {
        Integer errCode = sNextPayErrCode;
        sNextPayErrCode = null;
        return errCode != null ? errCode : BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    // 像微信那样打开应用的支付结果页，结果放在 extras 里
    private static void answerPay(Context context) {
        PayResp resp = new PayResp();
        resp.errCode = takePayErrCode();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String id) {
                return appId.equals(id);
            }

            @Override
            public int getWXAppSupportAPI() {
                // A fixed value here, while the SDK returns the supported API level of the
                // installed WeChat, or 0 when none is installed.
                return SUPPORT_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Every request is taken and true returned, with no checkArgs; the SDK returns
                // false for a request that fails checkArgs, and a pay answer comes only after
                // WeChat returns, not before sendReq does.
                SENT_REQS.add(req);
                if (req instanceof PayReq) {
                    answerPay(context);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra(ConstantsAPI.KEY_COMMAND_TYPE, 0);
                if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    handler.onResp(new PayResp(intent.getExtras()));
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    handler.onResp(new SendMessageToWX.Resp(intent.getExtras()));
                } else {
                    return false;
                }
                return true;
            }
        };
    }
}
