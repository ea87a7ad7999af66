/*
 * Keeps app-wide settings as mutable statics: the channel id, which init() overwrites from the
 * application's meta-data, plus the default database name and the payment URLs. init() needs
 * Application.getInstance() to be ready and has to run before anything reads PARTNER_ID, such as
 * the analytics log header.
 */
package com.garlavik.framework.app.oSinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;

/**
 * 应用配置：渠道号、默认数据库名、支付地址
 */
public class AppConfig {

    /**
     * 渠道号，init() 从 manifest application 的 meta-data "PARTNER_ID" 读取
     */
    public static String PARTNER_ID = "default";

    /**
     * 默认数据库名
     */
    public static String DEFAULT_DATABASE = "hongbao.db";

    /**
     * 支付下单、支付地址，在应用买家接口的主机上（同 BASE_BUY_API）
     */
    public static String PAY_CREATE_URL = "http://buy.shop.example/order/create";
    public static String PAY_URL = "http://buy.shop.example/order/pay";

    /**
     * Reads the channel from the application's meta-data; without it PARTNER_ID keeps its default.
     */
    public static void init() {
        Application app = Application.getInstance();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            // 纯数字的 meta-data 值读出来是 Integer，统一转成字符串
            if (info.metaData != null && info.metaData.get("PARTNER_ID") != null) {
                // Only a present, non-null "PARTNER_ID" entry replaces the value, so a missing
                // entry or a missing meta-data bundle leaves "default".
                PARTNER_ID = String.valueOf(info.metaData.get("PARTNER_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is only logged and PARTNER_ID is left
            // unchanged.
            LogUtil.w(e);
        }
    }
}
