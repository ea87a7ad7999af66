package com.garlavik.framework.dataFaceLoadView.faceWebView;

/**
 * js调用java的回调
 */
public interface JSCallBack {
}
