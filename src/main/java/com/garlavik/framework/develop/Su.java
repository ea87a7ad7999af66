/*
 * Writes warnings and errors to the Android log under the tags Su and SuView, but only while the
 * static is_log flag is true.
 */
package com.garlavik.framework.develop;

import android.util.Log;

/**
 * 打印日志工具，用于替换系统的LOG
 * 
 */
public class Su {

	public static boolean is_log = false;

	public static void log(String string) {
		if (is_log)
			Log.w("Su", "" + string);
	}

	public static void logPullView(String string) {
		if (is_log)
			Log.w("SuView", "" + string);
	}

	public static void logE(String string) {
		if (is_log)
			Log.e("Su", string);
	}

}
