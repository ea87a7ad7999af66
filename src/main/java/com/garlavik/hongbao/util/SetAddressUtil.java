package com.garlavik.hongbao.util;

import com.amap.api.location.AMapLocation;

/**
 * Utility for AMap location results; its members are static.
 */
public class SetAddressUtil {

    public static void setProvance(AMapLocation aMapLocation) {
    }

}
