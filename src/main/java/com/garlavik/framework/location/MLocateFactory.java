/*
 * Builds a new MLocate for a LocateType on each call; amap_location yields an AMapLocate bound to
 * the context, and a null type throws NullPointerException from the switch.
 */
package com.garlavik.framework.location;

import android.content.Context;

/**
 * 按定位方式创建 MLocate
 */
public class MLocateFactory {

    public enum LocateType {
        amap_location
    }

    public static MLocate createLocate(Context context, LocateType type) {
        switch (type) {
            case amap_location:
                return new AMapLocate(context);
            default:
                return null;
        }
    }
}
