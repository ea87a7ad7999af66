// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject).
// A plain stand-in: a shared web page.
package com.tencent.mm.sdk.modelmsg;

/** 网页类型的分享内容 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
