// Stand-in for the AMap (Gaode) location SDK (com.amap.api.location.AMapLocation).
// A plain stand-in: a Location with a province and a city name; its extras always exist, as the SDK's do.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/** 高德定位结果 */
public class AMapLocation extends Location {

    // 未知时为空串，同 SDK
    private String mProvince = "";
    private String mCity = "";

    public AMapLocation(String provider) {
        super(provider);
        setExtras(new Bundle());
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }
}
