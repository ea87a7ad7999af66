// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelmsg.WXTextObject).
// A plain stand-in: a shared text.
package com.tencent.mm.sdk.modelmsg;

/** 文本类型的分享内容 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
