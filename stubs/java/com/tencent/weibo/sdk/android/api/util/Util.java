// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.api.util.Util).
// Keeps values where the SDK keeps them: the app's SharedPreferences file "ANDROID_SDK".
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

/** SDK 的本地存储 */
public class Util {

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences("ANDROID_SDK", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
