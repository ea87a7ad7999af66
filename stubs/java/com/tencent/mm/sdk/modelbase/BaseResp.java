// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelbase.BaseResp).
// A plain stand-in: a response travels in the extras of the Intent that opens the app's
// wxapi activity; toBundle writes them (a test builds its own answer this way), fromBundle reads them.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

/** 微信返回的结果 */
public abstract class BaseResp {

    /**
     * The SDK also defines ERR_COMM, ERR_SENT_FAILED, ERR_AUTH_DENIED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;

        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public String errStr;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(ConstantsAPI.KEY_COMMAND_TYPE, getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
    }
}
