/*
 * Holds the application ID that WXAgent uses to create and register the WeChat API.
 */
package com.garlavik.hongbao.thirdparty.weixin;

public class Constants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
