// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelpay.PayReq).
// A plain stand-in: the fields of a WeChat pay request; sending one never makes a payment.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** 微信支付请求 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
