/*
 * Detects WebP data by its RIFF/WEBP header bytes and, from the Android level and the URL's
 * extension, decides whether the native decoder is needed. It also exposes JNI entry points into a
 * native library, which the static block loads once when the class is first initialised. Every
 * native method relies on that load having succeeded.
 */
package com.garlavik.framework.image.webp;

import com.garlavik.framework.util.ApiUtil;

public class WebPFactory {
	static {
		System.loadLibrary("WebP-Android");
	}

	public static boolean isWebP(final byte[] imageData) {
		// Bytes 8 to 11 are read below, so null or short input is reported as not WebP; input of
		// exactly 12 bytes is rejected too.
		if (imageData == null || imageData.length <= 12) {
			return false;
		} else {
			// Bytes 0-3 must read RIFF and bytes 8-11 WEBP, while bytes 4-7 are not checked.
			return 'R' == (char) (imageData[0]) && 'I' == (char) (imageData[1])
					&& 'F' == (char) (imageData[2])
					&& 'F' == (char) (imageData[3]) && 'W' == (char) (imageData[8])
					&& 'E' == (char) (imageData[9]) && 'B' == (char) (imageData[10])
					&& 'P' == (char) (imageData[11]);
		} 
	}
	
	/**
	 * 判断android设备是否不需要使用so库解码webp图片
	 * 
	 * @return
	 */
	public static boolean isNoUseWebPNative(String url) {
		// Returns true, meaning no native decoding, when ApiUtil.hasIceCremSandwich() holds or
		// when the text from the last dot is not .webp (compared ignoring case).
		if(ApiUtil.hasIceCremSandwich() || !".webp".equalsIgnoreCase(url.substring(url.lastIndexOf("."))))
			return true;
		else
			return false;
	}

	public native static int webPGetDecoderVersion();

	public native static int webPGetEncoderVersion();

	public native static int webPGetInfo(byte[] data, int data_size,
			int[] width, int[] height);

	public native static byte[] webPDecodeRGB(byte[] data, int data_size,
			int[] width, int[] height);

	public native static byte[] webPDecodeRGBA(byte[] data, int data_size,
			int[] width, int[] height);

	public native static byte[] webPDecodeARGB(byte[] data, int data_size,
			int[] width, int[] height);

	public native static byte[] webPDecodeBGR(byte[] data, int data_size,
			int[] width, int[] height);

	public native static byte[] webPDecodeBGRA(byte[] data, int data_size,
			int[] width, int[] height);

}
