// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX).
// A plain stand-in: the share request; scene 0 is a chat with friends, WXSceneTimeline is Moments.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** 分享消息到微信 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;
    }
}
