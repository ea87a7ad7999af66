// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelpay.PayResp).
// A plain stand-in: the answer to a pay request. The stand-in answers ERR_USER_CANCEL (unpaid)
// unless a test's own call to WXAPIFactory.answerNextPay sets ERR_OK.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信支付结果 */
public class PayResp extends BaseResp {

    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        // The SDK's PayResp also restores prepayId, returnKey and extData.
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
