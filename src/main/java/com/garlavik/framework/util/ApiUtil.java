/*
 * Reports whether the device runs Android 4.0 (API 14) or later.
 */
package com.garlavik.framework.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public class ApiUtil {

    public static boolean hasIceCremSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
