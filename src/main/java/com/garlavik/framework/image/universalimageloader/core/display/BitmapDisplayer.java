package com.garlavik.framework.image.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garlavik.framework.image.universalimageloader.core.assist.LoadedFrom;

/**
 * Displays bitmap in {@link ImageView}.
 * 
 */
public interface BitmapDisplayer {
	/**
	 * 对传入进来的Bitmap对象进行一系列操作，最终完成显示的具体实现
	 * @param bitmap
	 * @param imageAware
	 * @param loadedFrom
	 */
	Bitmap display(Bitmap bitmap, ImageView imageAware, LoadedFrom loadedFrom);
}
