package com.garlavik.framework.image.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * 用于对将要被展示的图片进行额外处理的类，比如可以对该图片采取圆角、型变等裁剪
 * 
 */
public interface BitmapProcessor {
	/**
	 * 对传入的图片进行处理再返回处理后的图片，如果处理过程出现异常，返回null
	 *
	 * @param bitmap 源图片
	 * @return 处理后的图片，若处理异常，返回null
	 */
	Bitmap process(Bitmap bitmap);
}
