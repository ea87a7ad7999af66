/*
 * Holds the measured screen size in pixels in static fields, converts dp to pixels and maps
 * density to a three-level bucket. setDisplay or setContextDisplay must run before WIDTH and
 * HEIGHT are read, and the last call wins.
 */
package com.garlavik.framework.app.devInfo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度工具，WIDTH/HEIGHT 为 0 表示还没测量
 */
public class ScreenUtil {

    /**
     * 屏幕宽高，单位像素
     */
    public static int WIDTH;
    public static int HEIGHT;

    public static void setDisplay(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
    }

    public static void setContextDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive values: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕密度档位：0 低（mdpi 及以下），1 中（hdpi），2 高（xhdpi 及以上）
     */
    public static int getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // DENSITY_MEDIUM is 160 and DENSITY_HIGH is 240, so 240 dpi returns 1 and 320 dpi returns
        // 2.
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 0;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return 1;
        }
        return 2;
    }
}
