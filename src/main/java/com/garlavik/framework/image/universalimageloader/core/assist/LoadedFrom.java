/*
 * Tags where a displayed bitmap came from: network, disc cache or memory cache.
 */
package com.garlavik.framework.image.universalimageloader.core.assist;

public enum LoadedFrom {
	/**
	 * 网络获取的图片资源
	 */
	NETWORK, 
	/**
	 * 磁盘缓存中获取的图片资源
	 */
	DISC_CACHE, 
	/**
	 * 内存缓存中获取的图片资源
	 */
	MEMORY_CACHE;
}
