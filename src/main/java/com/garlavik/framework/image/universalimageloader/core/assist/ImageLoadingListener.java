package com.garlavik.framework.image.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 定义图片加载过程中监听回调的接口
 * 
 */
public interface ImageLoadingListener {
	/**
	 * 此回调在展示图片的任务开始之前被调用，目标View可能为空
	 * @param imageUri
	 * @param view
	 */
	void onLoadingStarted(String imageUri, View view);

	/**
	 * 此回调在图片加载失败的时候被调用
	 * @param imageUri
	 * @param view
	 * @param failReason
	 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * 此回调在图片成功加载且显示完毕之后被调用
	 * @param imageUri
	 * @param view
	 * @param loadedImage
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * 此回调在图片加载任务被取消之后被调用
	 * @param imageUri
	 * @param view
	 */
	void onLoadingCancelled(String imageUri, View view);
}
