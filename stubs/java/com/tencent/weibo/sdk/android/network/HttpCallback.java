// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.network.HttpCallback).
package com.tencent.weibo.sdk.android.network;

/** 接口调用的回调，在主线程 */
public interface HttpCallback {

    void onResult(Object object);
}
