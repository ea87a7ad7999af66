// Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX).
// A plain stand-in: the share request; scene 0 is a chat with friends, WXSceneTimeline is Moments.
// Resp is WeChat's answer to a share; only a test that builds one and delivers its bundle gives it.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** 分享消息到微信 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /**
         * WXSceneSession and WXSceneFavorite are not declared here, unlike the SDK.
         */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;
    }

    public static class Resp extends BaseResp {

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
