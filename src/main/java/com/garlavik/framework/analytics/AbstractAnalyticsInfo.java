/*
 * Builds the analytics log header as "key:value" pairs joined by "|": device id, version name and
 * channel come from shared app state, while user, city, longitude, latitude and phone come from
 * the subclass. Each call rebuilds the string, so it reflects the values at that moment.
 */
package com.garlavik.framework.analytics;

import android.content.Context;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.oSinfo.AppConfig;

/**
 * 统计日志头的基类：公共的设备、版本、渠道信息加上子类提供的位置、用户、城市、手机号
 */
public abstract class AbstractAnalyticsInfo implements IAnalyticsInfo {

    protected Context context;

    public AbstractAnalyticsInfo(Context context) {
        this.context = context;
    }

    /**
     * "key:value" pairs joined by "|", the same form the event params use.
     */
    @Override
    public String getLogHeader() {
        StringBuilder builder = new StringBuilder();
        builder.append("d:").append(DeviceInfo.getDeviceId());
        builder.append("|v:").append(Application.getInstance().getVersionName());
        // PARTNER_ID is read at call time, so it stays "default" until AppConfig.init() has found
        // a meta-data value.
        builder.append("|ch:").append(AppConfig.PARTNER_ID);
        // A null returned by any subclass getter is appended as the text "null".
        builder.append("|u:").append(getUserId());
        builder.append("|c:").append(getCityId());
        builder.append("|lng:").append(getLongitude());
        builder.append("|lat:").append(getLatitude());
        builder.append("|ph:");
        builder.append(getPhoneNum());
        return builder.toString();
    }

    protected abstract String getLongitude();

    protected abstract String getLatitude();

    protected abstract String getUserId();

    protected abstract String getCityId();

    protected abstract String getPhoneNum();
}
