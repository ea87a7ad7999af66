/*
 * Sets every endpoint field inherited from BaseNetwork to production hosts when the object is
 * constructed. Most addresses are built by appending paths to a few base fields. Each base
 * assignment must therefore stay above the lines that use it. Moved below them, a derived URL
 * would be built from whatever the base held before, and a null base gives a literal "null"
 * prefix.
 */
package com.garlavik.hongbao.config;

public class OfficialNetwork extends BaseNetwork {
	public OfficialNetwork() {


		// This and the next three base fields are the roots that most endpoints below are
		// concatenated from.
		BASE_API = "http://api.shop.example/";


		BASE_HONGBAO_API = "http://redpacket.shop.example/";

		BASE_Z_API = "http://zapi.shop.example/";
		
		BASE_BUY_API = "http://buy.shop.example/";

		TAO800_WAP = "http://m.shop.example";
		APK_URL = "http://m.shop.example/download";
		APK_NEW_URL = "http://weibo.com/p/1000000000000";

		TAO800_SINA_WEIBO = "http://weibo.com/dealshop";
		TAO800_TENCENT_WEIBO = "http://t.qq.com/dealshop";
		FEEDBACK_URL = "http://api.shop.example/user/feedback";
		// These rely on BASE_API having been assigned above in this constructor.
		START_INFO = BASE_API + "mall/startinfo.json";
		LOAD_SITE_INFO = BASE_API + "shop/clientcontrol/android/1/client.json";
		DEAL_FAVOR_URL = BASE_API + "user/favorites";

		DEAL_H5_URL = "http://h5.shop.example/h5/shopdeal?id=";

		BANNER_URL = BASE_API + "mall/banner.json";
		BANNER_V2_URL = BASE_API + "mall/bannerv2.json";
		HOT_BANNER_URL = BASE_API + "mall/hotbanner.json";

		PUSH_URL = BASE_API + "pushv3.2/public";
		

		USER_ORDER_WEB_URL = "http://h5.shop.example/orders/h5_tt/get_order_list";
		USER_COUPON_WEB_URL = "http://h5.shop.example/h5/coupons/my";

		PASSPORT_BASE_URL = "https://passport.group.example/m/";
		// The passport endpoints are appended to PASSPORT_BASE_URL, so that base must be assigned
		// first.
		PASSPORT_REGISTER_URL_HTTPS = PASSPORT_BASE_URL + "users";
		PASSPORT_LOGIN_URL_HTTPS = PASSPORT_BASE_URL + "sessions";

		PASSPORT_GET_VERIFY_CODE_HTTPS = PASSPORT_BASE_URL
				+ "phone_confirmations";

		PASSPORT_RESET_PASSWORD_HTTPS = PASSPORT_BASE_URL + "passwords";

		// This extends the register URL rather than the passport base, so it changes whenever the
		// register path changes.
		PASSPORT_BIND_PHONE_HTTPS = PASSPORT_REGISTER_URL_HTTPS
				+ "/bind_phone_number";

		TUAN800_SOFT_URL = "http://api.group.example/api/checkconfig/v3/soft";

		// Profile, order and address endpoints hang off BASE_Z_API and BASE_BUY_API, assigned at
		// the top.
		GET_USER_GRADE = BASE_Z_API + "profile/grade";

		RECHARGE_ORDER_LIST_URL = BASE_BUY_API + "orders/get_order_list";

		ORDER_LIST = BASE_BUY_API + "orders/credits/query";
		ORDER_DETAIL = BASE_BUY_API + "orders/credits/detail";
		ORDER_DEL_URL = BASE_BUY_API + "orders/credits/delete";
		ORDER_CANCEL_URL = BASE_BUY_API + "orders/credits/cancel";
		CONFIRM_RECEIPT_URL = BASE_BUY_API + "orders/credits/confirm";

		ADDRESS_LIST = BASE_BUY_API + "address";
		ADD_NEW_ADDRESS = BASE_BUY_API + "address/add";
		DELETE_ADDRESS = BASE_BUY_API + "address/delete";
		DEFAULT_ADDRESS = BASE_BUY_API + "address/default";
		EDIT_ADDRESS = BASE_BUY_API + "address/edit";
		
		TAOBAO_LOGIN_URL = "http://login.m.taobao.com/login.htm";
		
		
		BRAND_GROUP_URL =BASE_HONGBAO_API + "api/v1/brand/branddeals";
		BRAND_GROUP_DEALS_URL = BASE_HONGBAO_API + "api/v1/brand/getdealsbyid";
		
		GET_USER_COUPON_URL ="http://h5.shop.example/h5/api/coupons/usercoupons";
		
		// This writes a shared static rather than an instance field, so each construction resets
		// the domain used by FaceHttpParamBuilder for the whole process.
		FaceHttpParamBuilder.DOMAIN = "shop.example";
		
		
		// The prize, shake, deal list, verify code and winning record endpoints all extend
		// BASE_HONGBAO_API.
		USER_TOTLE_PRICE_URL= BASE_HONGBAO_API +"api/v1/myprize";
		SHARE_USER_PRICE_URL=BASE_HONGBAO_API +"api/v1/shareprize";
		ADD_USER_PRICE_URL=BASE_HONGBAO_API + "api/v1/addprize";
		USER_SHAKE_NO_LOGIN_URL=BASE_HONGBAO_API + "api/v1/shakeprizenotlogin";
		USER_SHAKE_LOGIN_URL=BASE_HONGBAO_API + "api/v1/shakeprize";
		USER_PRICE_CONFIG_URL=BASE_HONGBAO_API + "api/v1/prizeconfig";
		SPECIAL_GOODS_LIST_URL = BASE_HONGBAO_API + "api/v1/deals";
		USER_VERFITY_CODE= BASE_HONGBAO_API + "api/v1/verifycode";
		PHONE_NEAR_URL = BASE_HONGBAO_API + "api/v1/winningrecords";

		APP_ICON_URL = "http://static.shop.example/ms/apphd/static/img/m/logo_app.png";
		
		APP_DOWNLOAD_URL = "http://static.shop.example/ms/apphd/app/app/download.html";
		
		GET_WIFI_PUSH = BASE_HONGBAO_API + "api/v1/getpushinfo";
		
	}

}
