package com.garlavik.framework.share;

import android.app.Activity;

public class AuthenticateFactory {

	/**
	 * Values 3, 4 and 9 equal the WEIBO_TYPE constants of the matching classes. Any unlisted value
	 * throws IllegalArgumentException.
	 */
	public static Weibo createAuthenticator(Activity activity, int weiboType) {
		Weibo weibo = null;
		switch (weiboType) {
		case 1:
			weibo = new SinaWeibo(activity);
			break;
		case 2:
			weibo = new TencentWeibo(activity);
			break;
		case 3:
			weibo = new KaixinWeibo();
			break;
		case 4:
			weibo = new RenRenWeibo(activity);
			break;
		case 7:
			weibo = new TaobaoConnectPassport();
			break;
		case 9:
			weibo = new QQConnectPassport();
		 	break;
		case 10:
			weibo = new SinaWeiBoConnectPassport();
			break;
		default:
			throw new IllegalArgumentException("the weibo type unsupport");
		}
		return weibo;
	}
}
