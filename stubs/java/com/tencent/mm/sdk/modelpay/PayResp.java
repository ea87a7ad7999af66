// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelpay.PayResp).
// A plain stand-in: the answer to a pay request. Nothing in the stand-in ever creates a paid one;
// only a test that builds a PayResp itself (errCode ERR_OK) and delivers its bundle can.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信支付结果 */
public class PayResp extends BaseResp {

    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
