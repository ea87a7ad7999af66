package com.garlavik.framework.share;

/**
 * Callbacks arrive on the thread that started sharing.
 */
public interface WeiboShareListener {
    void onPostSuccess(String message);

    void onPostFailure(String message);
}
