/*
 * Points every endpoint field inherited from BaseNetwork at test hosts, all set in the
 * constructor. Most URLs are built by joining a path onto a base field, so each base has to be
 * assigned before the fields built from it. Some fields use absolute URLs on other hosts instead
 * of a base. The constructor also overwrites the static FaceHttpParamBuilder.DOMAIN, which
 * Settings.init passes to auto-login, so creating this object changes that shared value.
 */
package com.garlavik.hongbao.config;

public class TestNetwork extends BaseNetwork {
    public TestNetwork() {

        // The bases end in "/", so paths appended later start without one.
        BASE_API = "http://api.shop-test.example/";
        BASE_HONGBAO_API = "http://hongbao.shop-test.example/";
        BASE_Z_API = "http://zapi.shop.example/";
        BASE_BUY_API = "http://buy.shop-test.example/";
        TAO800_WAP = "http://m.shop.example";
        APK_URL = "http://m.shop.example/download";
        APK_NEW_URL = "http://weibo.com/p/100000000000";
        TAO800_SINA_WEIBO = "http://weibo.com/exampleshop";
        TAO800_TENCENT_WEIBO = "http://t.qq.com/exampleshop";

        FEEDBACK_URL = "http://api.shop.example/user/feedback";


        START_INFO = BASE_API + "shop/startinfo.json";


        BANNER_URL = BASE_API + "shop/banner.json";
        BANNER_V2_URL = BASE_API + "shop/bannerv2.json";
        HOT_BANNER_URL = BASE_API + "shop/hotbanner.json";
        PUSH_URL = BASE_API + "pushv3.2/public";

        USER_ORDER_WEB_URL = "http://h5.shop-test.example/orders/h5_tt/get_order_list";
        USER_COUPON_WEB_URL = "http://h5.shop-test.example/h5/coupons/my";

        PASSPORT_BASE_URL = "http://passport.shop-test2.example/m/";

        PASSPORT_REGISTER_URL_HTTPS = PASSPORT_BASE_URL + "users";
        PASSPORT_LOGIN_URL_HTTPS = PASSPORT_BASE_URL + "sessions";
        PASSPORT_GET_VERIFY_CODE_HTTPS = PASSPORT_BASE_URL + "phone_confirmations";
        PASSPORT_RESET_PASSWORD_HTTPS = PASSPORT_BASE_URL + "passwords";
        // This is built from the register URL, giving ".../m/users/bind_phone_number", so it must
        // come after the register URL is set.
        PASSPORT_BIND_PHONE_HTTPS = PASSPORT_REGISTER_URL_HTTPS + "/bind_phone_number";

        TUAN800_SOFT_URL = "http://api.deals.example/api/checkconfig/v3/soft";
        GET_USER_GRADE = BASE_Z_API + "profile/grade";
        // This is a full address and does not depend on any base field.
        LOAD_SITE_INFO = "http://api.shop.example/shop/clientcontrol/android/1/client.json";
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
        BRAND_GROUP_URL = BASE_HONGBAO_API + "api/v1/brand/branddeals";
        BRAND_GROUP_DEALS_URL = BASE_HONGBAO_API + "api/v1/brand/getdealsbyid";
        // This assignment changes a static field shared by every user of FaceHttpParamBuilder, not
        // a field of this object.
        FaceHttpParamBuilder.DOMAIN = "shop-test.example";
        USER_TOTLE_PRICE_URL=BASE_HONGBAO_API+"api/v1/myprize";
        SHARE_USER_PRICE_URL=BASE_HONGBAO_API+"api/v1/shareprize";
        ADD_USER_PRICE_URL=BASE_HONGBAO_API+"api/v1/addprize";
        USER_SHAKE_NO_LOGIN_URL=BASE_HONGBAO_API+"api/v1/shakeprizenotlogin";
        USER_SHAKE_LOGIN_URL=BASE_HONGBAO_API+"api/v1/shakeprize";
        USER_PRICE_CONFIG_URL=BASE_HONGBAO_API+"api/v1/prizeconfig";
        SPECIAL_GOODS_LIST_URL=BASE_HONGBAO_API+"api/v1/deals";
        USER_VERFITY_CODE=BASE_HONGBAO_API+"api/v1/verifycode";
        APP_ICON_URL="http://h5.shop-test.example/ms/shophd/static/img/m/logo_hongbao.png";
        APP_DOWNLOAD_URL="http://s.shop.example/ms/shophd/app/tthongbao/download.html";
        GET_WIFI_PUSH=BASE_HONGBAO_API+"api/v1/getpushinfo";
    }


}
