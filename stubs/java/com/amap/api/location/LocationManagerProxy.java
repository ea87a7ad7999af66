// Stand-in for the AMap (Gaode) location SDK (com.amap.api.location.LocationManagerProxy).
// A plain stand-in, no positioning behind it (GPS or network): it reports only the location
// given to setLocation (by a test or the start), to each listener when it asks and to the
// listeners already waiting when one is given; until then no location ever comes.
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** 高德定位管理 */
public class LocationManagerProxy {

    private static AMapLocation sLocation;
    private static final List<AMapLocationListener> sListeners = new ArrayList<AMapLocationListener>();

    // 本实例登记的监听
    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** 设定可报告的位置；null 表示没有位置 */
    public static void setLocation(AMapLocation location) {
        List<AMapLocationListener> listeners;
        synchronized (sListeners) {
            sLocation = location;
            listeners = new ArrayList<AMapLocationListener>(sListeners);
        }
        if (location != null) {
            for (AMapLocationListener listener : listeners) {
                listener.onLocationChanged(location);
            }
        }
    }

    /** 替身没有 GPS，开关不影响结果 */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        AMapLocation location;
        synchronized (sListeners) {
            sListeners.add(listener);
            mListeners.add(listener);
            location = sLocation;
        }
        if (location != null) {
            listener.onLocationChanged(location);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
            mListeners.remove(listener);
        }
    }

    public void destory() {
        synchronized (sListeners) {
            sListeners.removeAll(mListeners);
            mListeners.clear();
        }
    }
}
