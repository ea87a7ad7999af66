// Stand-in for the AMap (Gaode) location SDK (com.amap.api.location.AMapLocationListener).
// A plain stand-in: the listener LocationManagerProxy reports to.
package com.amap.api.location;

import android.location.LocationListener;

/** 高德定位回调 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
