/*
 * Keeps the current city and last known coordinates in static fields shared across the app. init
 * first restores the city and coordinates saved in preferences, then asks for a fresh location
 * fix, so the stored values serve until that fix arrives. When the fix arrives, LocationListener
 * overwrites the fields and preferences through saveLocation and saveCity. init then sets up the
 * API, screen size, auto-login, WeChat registration and a scheduled alarm.
 */
package com.garlavik.hongbao.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.location.Location;
import android.os.StrictMode;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.location.MAddress;
import com.garlavik.framework.location.MLocateFactory;
import com.garlavik.framework.location.MLocationService;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.AlarmSign;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.City;
import com.garlavik.hongbao.beans.ReceiveAddressTable;
import com.garlavik.hongbao.db.CityTable;
import com.garlavik.hongbao.listeners.OnLocatedListener;
import com.garlavik.hongbao.thirdparty.weixin.WXAgent;
import com.garlavik.hongbao.util.SetAddressUtil;
import com.garlavik.hongbao.util.Zhe800Util;

public class Settings {
    public static City city;
    public static String latitude;
    public static String longitude;

    /**
     * Tao800API.init() runs before autoLogin, which reads its login URL from
     * Tao800API.getNetwork().
     */
    public static void init(Activity activity) {
        initCity();
        initLocation();
        initTable();
        // 每次启动定位一次，结果存入坐标、城市与省份
        locating();

        Tao800API.init();
        ScreenUtil.setDisplay(activity);
        Session2.autoLogin(Tao800API.getNetwork().PASSPORT_LOGIN_URL_HTTPS, FaceHttpParamBuilder.DOMAIN, new AutoLoginBaseCallBack());
        WXAgent.regToWx();
        registerAlarmNotify();
    }

    /**
     * Each key falls back on its own, so a stored name with an empty id gives a city with id "1"
     * and that stored name.
     */
    public static void initCity() {
        String id = PreferencesUtils.getString("cityid");
        String name = PreferencesUtils.getString("cityname");
        if (TextUtils.isEmpty(id)) {
            id = "1";
        }
        if (TextUtils.isEmpty(name)) {
            name = "北京";
        }
        city = new City(id, name);
    }

    /**
     * Until saveLocation runs, these hold whatever the preferences return for keys that were never
     * written.
     */
    public static void initLocation() {
        latitude = PreferencesUtils.getString("lat_history");
        longitude = PreferencesUtils.getString("lng_history");
    }

    /**
     * Only a name found in CityTable changes anything; for an unknown or null name the lookup
     * returns null, and the previous city stays in memory and in preferences.
     */
    public static void saveCity(String name) {
        City cityByName = CityTable.getInstance().getCityByName(name);
        if (cityByName != null) {
            city = cityByName;
            PreferencesUtils.putString("cityid", cityByName.id);
            PreferencesUtils.putString("cityname", cityByName.name);
        }
    }

    /**
     * The location must not be null; LocationListener checks for null before calling this. The
     * doubles are stored as text, e.g. 39.9 becomes "39.9".
     */
    public static void saveLocation(Location location) {
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());

        PreferencesUtils.putString("lat_history", latitude);
        PreferencesUtils.putString("lng_history", longitude);
    }

    public static void registerAlarmNotify() {
        AlarmSign alarmSign = new AlarmSign(Tao800Application.getInstance());
        alarmSign.setAlarmTime();
    }

    /**
     * The table is filled on a new thread so init does not wait for it, which means init returns
     * before the table is ready.
     */
    private static void initTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiveAddressTable.getInstance().init();
            }
        }).start();

    }

    /**
     * A successful login passes its response string to saveInviteCode; failures and timeouts are
     * ignored.
     */
    private static class AutoLoginBaseCallBack implements Session2.IBaseCallBack {

        @Override
        public void onSuccess(String str) {
            Zhe800Util.saveInviteCode(str);
        }

        @Override
        public void onFail(String error) {

        }

        @Override
        public void connectTimeout() {

        }
    }

    /**
     * The thread policy logs disk reads, disk writes and network access on the calling thread; the
     * VM policy logs leaked SQLite objects and then kills the process.
     */
    @TargetApi(11)
    private static void iniStrictModet() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    /**
     * The listeners are varargs, so the call from init passes an empty array and only the static
     * fields get updated.
     */
    public static void locating(final OnLocatedListener... listeners) {
        // The result arrives in LocationListener, which saves the coordinates and the city, then
        // passes it on to the caller's listeners.
        MLocationService.create(Application.getInstance()).setLocateTypes(MLocateFactory.LocateType.amap_location).setMLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The super call comes first, so the base listener handles the fix before any
                // caller listener sees it.
                super.onLocationChanged(location);
                for (OnLocatedListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
            }
        }).submit();
    }

    /**
     * Saves coordinates from every fix. An AMapLocation also yields the city and province, and for
     * other fixes the city comes from the geocoded address.
     */
    private static class LocationListener extends OnLocatedListener {
        @Override
        protected void onLocated(Location location) {
            if (location != null) {
                saveLocation(location);
                if (location instanceof AMapLocation) {
                    saveCity(((AMapLocation) location).getCity());
                    SetAddressUtil.setProvance((AMapLocation) location);
                }
            }
        }

        @Override
        protected void onGeocoded(MAddress mAddress) {
            LogUtil.d("--------------location2222------------");
            if (mAddress != null) {
                saveCity(mAddress.locality);
            }
        }

    }
}
