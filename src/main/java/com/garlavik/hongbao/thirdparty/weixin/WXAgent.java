/*
 * Builds WeChat share requests and sends them through the WeChat SDK. Each step gets a new IWXAPI
 * from createWXAPI, bound to the application instance and the ID in Constants, and regToWx
 * registers that ID. The three sendMsgToWx overloads each wrap content in a WXMediaMessage and use
 * the current time as the transaction. They return the boolean from sendReq, or false if an
 * exception was caught.
 */
package com.garlavik.hongbao.thirdparty.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlavik.hongbao.Tao800Application;

import java.io.InputStream;
import java.net.URL;

public class WXAgent {
	/**
	 * Only the timeline overload compares against this value, and it uses a strict greater-than,
	 * so an equal value keeps the default scene.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public static IWXAPI createWXAPI(){
		return WXAPIFactory.createWXAPI(Tao800Application.getInstance(), Constants.APP_ID, false);
	}

	public static void regToWx(){
		IWXAPI api = createWXAPI();
		api.registerApp(Constants.APP_ID);
	}

	public static boolean isSupport(){
		IWXAPI api = createWXAPI();
		// Uses its own literal threshold rather than TIMELINE_SUPPORTED_VERSION, and the
		// comparison includes equality.
		return api.getWXAppSupportAPI() >= 0x22000001;
	}

	/**
	 * Downloads the thumbnail from msgImgUrl on the calling thread. A null or empty URL sends the
	 * page without a thumbnail.
	 */
	public static boolean sendMsgToWx(String msgTitle ,String msgImgUrl, String msgDesc,String wapUrl) {
		boolean isSendSuccess = false;
		try {
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = wapUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = msgTitle;
			if (!TextUtils.isEmpty(msgImgUrl)) {
				URL fileUrl = new URL(msgImgUrl);
				InputStream in = fileUrl.openStream();
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				// Scales to 180 by 170 pixels with filtering, then recycles the full-size original
				// because only the scaled copy is attached.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 180, 170, true);
				bmp.recycle();
				msg.setThumbImage(thumbBmp);
			}
			msg.description = msgDesc;
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Millisecond timestamp as transaction ID, so two requests sent in the same
			// millisecond get the same ID.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			isSendSuccess = createWXAPI().sendReq(req);
		} catch (Exception ex) {
			// A malformed URL, a failed download or an SDK error is only logged, and the method
			// returns false.
			ex.printStackTrace();
		}
		return isSendSuccess;
	}

	public static boolean sendMsgToWx(String msgTitle,String msgDesc,String wapUrl){
		boolean isSendSuccess = false;
		try {
			WXTextObject textobj = new WXTextObject();
			// The title becomes the text body. No web page object is attached.
			textobj.text = msgTitle;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textobj;
			msg.description = msgDesc;
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			isSendSuccess = createWXAPI().sendReq(req);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSendSuccess;
	}

	/**
	 * Attaches the caller's bitmap unscaled, and a null bitmap sends no thumbnail.
	 */
	public static boolean sendMsgToWx(String msgTitle, Bitmap bmp, String msgDesc, String shareUrl,boolean isToTimeLine) {
		boolean isSuccess = false;
		try {

			// 初始化一个WXWebpageObject对象
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = shareUrl;

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webPage);
			msg.title = msgTitle;
			msg.description = msgDesc;


			if (bmp != null) {
				msg.setThumbImage(bmp);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// The timeline is chosen only when it is requested and the installed client reports a
			// value above the threshold. Otherwise the request keeps the Req's default scene.
			if (isToTimeLine && createWXAPI().getWXAppSupportAPI() > TIMELINE_SUPPORTED_VERSION) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			// 调用api接口发送数据到微信
			isSuccess = createWXAPI().sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}
