/*
 * Visibility flag that a screen sets and reads to pause or resume loading.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces;

/**
 * 是否处于最上层（可见），用来暂停与恢复数据和图片的加载
 */
public interface IsOnTop {
    public boolean isOnTop();

    public void setOnTop(boolean isOnTop);
}
