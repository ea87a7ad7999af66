package com.garlavik.framework.image.universalimageloader.cache.disc;

import java.io.File;

/**
 * 该接口声明对该磁盘缓存应该实现的功能
 */
public interface DiscCacheAware {
	/**
	 * 将图片文件存放在磁盘缓存中
	 * @param key
	 * @param file
	 */
	void put(String key, File file);

	/**
	 * 在磁盘缓存中获得指定key对应的实际缓存的图片文件
	 *
	 * @param key 缓存图片文件名称
	 * @return
	 */
	File get(String key);

	/**
	 * 清空磁盘缓存
	 */
	void clear();
}
