/*
 * Turns a weibo type constant into a new Weibo implementation; only SinaWeibo, TencentWeibo and
 * RenRenWeibo are given the activity.
 */
package com.garlavik.framework.share;

import android.app.Activity;

public class AuthenticateFactory {

	/**
	 * Any unlisted value throws IllegalArgumentException.
	 */
	public static Weibo createAuthenticator(Activity activity, int weiboType) {
		Weibo weibo = null;
		// Each case label must be a distinct compile-time constant, so a new provider needs its
		// own unused WEIBO_TYPE value.
		switch (weiboType) {
		case SinaWeibo.WEIBO_TYPE:
			weibo = new SinaWeibo(activity);
			break;
		case TencentWeibo.WEIBO_TYPE:
			weibo = new TencentWeibo(activity);
			break;
		case KaixinWeibo.WEIBO_TYPE:
			weibo = new KaixinWeibo();
			break;
		case RenRenWeibo.WEIBO_TYPE:
			weibo = new RenRenWeibo(activity);
			break;
		case TaobaoConnectPassport.WEIBO_TYPE:
			weibo = new TaobaoConnectPassport();
			break;
		case QQConnectPassport.WEIBO_TYPE:
			weibo = new QQConnectPassport();
		 	break;
		case SinaWeiBoConnectPassport.WEIBO_TYPE:
			weibo = new SinaWeiBoConnectPassport();
			break;
		default:
			throw new IllegalArgumentException("the weibo type unsupport");
		}
		return weibo;
	}
}
