/*
 * Puts the AMap location SDK behind MLocate. startLocate wraps the caller's listener and starts a
 * worker thread that prepares its own Looper, requests updates and loops, so callbacks are
 * delivered on that thread. stopLocate unregisters the listener, destroys the manager, drops it
 * and quits the loop. mLooper is written by the worker and read by callers, which is why it is
 * volatile. Each AMap fix reaches the caller with its city copied into the extras.
 */
package com.garlavik.framework.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.garlavik.framework.develop.LogUtil;

public class AMapLocate implements MLocate {

    public Context mContext;
    public AMapLocationListener mAMapLocationListener;
    public LocationManagerProxy mAMapLocationManager;
    // 定位线程的 Looper，定位回调在它上面送来
    private volatile Looper mLooper;

    public AMapLocate(Context context) {
        this.mContext = context;
        mAMapLocationManager = LocationManagerProxy.getInstance(context);
        mAMapLocationManager.setGpsEnable(false);
    }

    @Override
    public void startLocate(MLocationListener mLocationListener) {
        // After stopLocate the manager is null, so a new one is obtained here. The old listener
        // was already removed in that case.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
        } else if (mAMapLocationListener != null) {
            // 再次开始：先去掉上一次的监听，结束它的线程
            mAMapLocationManager.removeUpdates(mAMapLocationListener);
            // Ending the previous loop lets the old worker thread finish before a new one starts.
            quitLooper();
        }
        // Each start builds a new wrapper around the given listener, so only the latest caller
        // receives fixes.
        mAMapLocationListener = new LocationListener(mLocationListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Prepares a Looper for this worker thread before the request, and loops on
                    // it so the updates are delivered here until stopLocate quits it.
                    Looper.prepare();
                    mLooper = Looper.myLooper();
                    mAMapLocationManager.requestLocationUpdates("lbs", 0, 0, mAMapLocationListener);
                    Looper.loop();
                } catch (Exception e) {
                    // Failures in the request or the loop are only logged. The caller's listener
                    // hears nothing about them.
                    LogUtil.w(e);
                }
            }
        }).start();
    }

    @Override
    public void stopLocate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(mAMapLocationListener);
            mAMapLocationManager.destory();
        }
        // Nulling the manager makes the next startLocate fetch a fresh instance instead of reusing
        // the destroyed one.
        mAMapLocationManager = null;
        quitLooper();
    }

    /**
     * Quits the worker's loop so its thread can end. When no loop is recorded it does nothing, so
     * a second call has no effect.
     */
    private void quitLooper() {
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
    }

    /**
     * Adapts AMap callbacks to MLocationListener. Only the AMapLocation overload forwards
     * anything; the plain Location and provider-status callbacks are left empty.
     */
    private class LocationListener implements AMapLocationListener {

        private MLocationListener mListener;

        public LocationListener(MLocationListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (mListener != null) {
                LogUtil.d("this location is AMap");
                LogUtil.d("Amap location address is " + aMapLocation.getExtras().getString("desc"));
                // The city is copied into the extras under the key city, so a listener that only
                // knows Location can still read it.
                aMapLocation.getExtras().putString("city", aMapLocation.getCity());
                mListener.onLocationChanged(aMapLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
