/*
 * Wraps android.util.Log so every message goes out under the fixed TAG, and only while the static
 * isLog flag is true; each call checks isLog when it runs, so switching the flag takes effect at
 * once.
 */
package com.garlavik.framework.develop;

import android.util.Log;

/**
 * 打印日志工具，用于替换系统的LOG；默认关闭，打开 isLog 后以固定的 TAG 输出
 */
public class LogUtil {

    public static final String TAG = "garlavik";

    /**
     * Off by default, so nothing is logged unless this is set to true.
     */
    public static boolean isLog = false;

    /**
     * Prepending "" turns a null msg into the text "null" instead of passing null to Log; the
     * other message methods do the same.
     */
    public static void d(String msg) {
        if (isLog)
            Log.d(TAG, "" + msg);
    }

    public static void i(String msg) {
        if (isLog)
            Log.i(TAG, "" + msg);
    }

    public static void w(String msg) {
        if (isLog)
            Log.w(TAG, "" + msg);
    }

    public static void w(Throwable t) {
        if (isLog)
            Log.w(TAG, t);
    }

    public static void w(Throwable t, String msg) {
        if (isLog)
            Log.w(TAG, "" + msg, t);
    }

    public static void e(Throwable t) {
        if (isLog)
            Log.e(TAG, "" + t, t);
    }
}
