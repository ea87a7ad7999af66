/*
 * Supplies the analytics base class with the device and user values it asks for by overriding its
 * getters. Location and city are read from static Settings fields, which are filled on demand when
 * they are empty or null. The user id comes from the login session and the phone number from the
 * telephony service. The string constants are event names for callers to log.
 */
package com.garlavik.hongbao.staticKey;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlavik.framework.analytics.AbstractAnalyticsInfo;
import com.garlavik.framework.auth.Session2;
import com.garlavik.hongbao.config.Settings;

public class AnalyticsInfo extends AbstractAnalyticsInfo {
    public static final String EVENT_POLL="poll";
    public static final String EVENT_INTO_SPLASH_ACTIVITY="r";
    public static final String EVENT_OLOGIN="ologin";
    public static final String EVENT_GUIDE="oobe";
    public static final String EVENT_USER_INFO="userinfo";
    public static final String EVENT_PUSH_CLICK = "pc";
    public static final String EVENT_SHARE = "s";



    public AnalyticsInfo(final Context context) {
        super(context);
    }

    @Override
    public String getLogHeader(){
        return super.getLogHeader();
    }

    @Override
    protected String getLongitude() {
        // isEmpty covers both null and zero length, so either one triggers initLocation before the
        // field is read again.
        if (TextUtils.isEmpty(Settings.longitude))
            Settings.initLocation();
        return Settings.longitude;
    }

    @Override
    protected String getLatitude() {
        if (TextUtils.isEmpty(Settings.latitude))
            Settings.initLocation();
        return Settings.latitude;
    }

    @Override
    protected String getUserId() {
        // Logged-out users report an empty string rather than null.
        return Session2.isLogin() ? Session2.getLoginUser().getId() : "";
    }

    @Override
    protected String getCityId() {
        // A null city is initialised first, so the id read below relies on initCity leaving
        // Settings.city non-null.
        if (Settings.city == null)
            Settings.initCity();
        return Settings.city.id;
    }

    @Override
    protected String getPhoneNum(){
        // The service is looked up on every call, and the line number is passed through unchanged,
        // so it may be null when the SIM does not expose one.
        TelephonyManager tm = (TelephonyManager)context.
                getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

}
