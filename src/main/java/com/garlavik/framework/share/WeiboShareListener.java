package com.garlavik.framework.share;

/**
 * Callbacks may arrive on a worker thread or the thread that started sharing.
 */
public interface WeiboShareListener {
    void onPostSuccess(String message);

    void onPostFailure(String message);
}
