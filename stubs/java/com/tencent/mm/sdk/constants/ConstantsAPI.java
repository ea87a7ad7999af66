// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.constants.ConstantsAPI).
// A plain stand-in: the share and pay command types, and the extra that carries a response's type.
package com.tencent.mm.sdk.constants;

/** 微信 SDK 常量 */
public interface ConstantsAPI {

    int COMMAND_SENDMESSAGE_TO_WX = 2;

    int COMMAND_PAY_BY_WX = 5;

    String KEY_COMMAND_TYPE = "_wxapi_command_type";
}
