// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.model.ModelResult).
package com.tencent.weibo.sdk.android.model;

/** 接口调用结果 */
public class ModelResult {

    private boolean mSuccess;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
