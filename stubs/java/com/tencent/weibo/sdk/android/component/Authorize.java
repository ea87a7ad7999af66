// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.component.Authorize).
// A plain stand-in: the SDK's web sign-in page, opened when no Tencent Weibo client is installed.
// AuthHelper here plays an installed client, so nothing opens this page.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;

/** 腾讯微博网页授权页 */
public class Authorize extends Activity {
}
