// Stand-in for the AMap (Gaode) location SDK (com.amap.api.location.LocationManagerProxy).
// A plain stand-in, no positioning behind it (GPS or network): it reports only the location
// given to setLocation (by a test or the start), to each listener when it asks and to the
// listeners already waiting when one is given; until then no location ever comes. As the SDK
// does, it reports on the looper of the thread that asked, each time in a new location object,
// and not after removeUpdates.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 高德定位管理 */
public class LocationManagerProxy {

    private static AMapLocation sLocation;
    private static final List<AMapLocationListener> sListeners = new ArrayList<AMapLocationListener>();
    // 各监听登记时所在线程的 Looper
    private static final Map<AMapLocationListener, Handler> sHandlers = new HashMap<AMapLocationListener, Handler>();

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
                report(listener, location);
            }
        }
    }

    /** 替身没有 GPS，开关不影响结果 */
    public void setGpsEnable(boolean enable) {
    }

    /**
     * provider, minTime and minDistance are ignored: a listener gets at most one report on request
     * and one per setLocation, never repeated reports at minTime intervals as from the SDK.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        Handler handler = new Handler(Looper.myLooper());
        AMapLocation location;
        synchronized (sListeners) {
            sListeners.add(listener);
            sHandlers.put(listener, handler);
            mListeners.add(listener);
            location = sLocation;
        }
        if (location != null) {
            report(listener, location);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
            sHandlers.remove(listener);
            mListeners.remove(listener);
        }
    }

    /**
     * Removes only the listeners this proxy registered; since getInstance ignores its context and
     * returns a new proxy each call, listeners registered through other proxies keep getting
     * reports.
     */
    public void destory() {
        synchronized (sListeners) {
            sListeners.removeAll(mListeners);
            sHandlers.keySet().removeAll(mListeners);
            mListeners.clear();
        }
    }

    // 在监听登记的线程上回调，每次一个新的位置对象；监听已移除时不再回调
    private static void report(final AMapLocationListener listener, AMapLocation given) {
        final AMapLocation location = new AMapLocation(given.getProvider());
        location.set(given);
        location.setProvince(given.getProvince());
        location.setCity(given.getCity());
        Handler handler;
        synchronized (sListeners) {
            handler = sHandlers.get(listener);
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (sListeners) {
                        if (!sListeners.contains(listener)) {
                            return;
                        }
                    }
                    listener.onLocationChanged(location);
                }
            });
        }
    }
}
