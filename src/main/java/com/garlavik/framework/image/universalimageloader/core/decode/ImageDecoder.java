package com.garlavik.framework.image.universalimageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 图片解码器
 * 
 */
public interface ImageDecoder {
	/**
	 * 通过给出的图片解码信息解码输入流，使之变成Bitmap
	 * @param imageDecodingInfo
	 * @return
	 * @throws IOException
	 */
	Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException,
			OutOfMemoryError;
}
