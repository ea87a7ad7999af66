// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatService).
// A plain stand-in: every call is a no-op; nothing is recorded or sent anywhere.
package com.tencent.stat;

import android.content.Context;

/** MTA 统计入口（替身：不做任何统计） */
public class StatService {

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void flushDataToDB(Context context) {
    }
}
