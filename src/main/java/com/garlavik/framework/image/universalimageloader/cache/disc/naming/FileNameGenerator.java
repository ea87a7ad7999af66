package com.garlavik.framework.image.universalimageloader.cache.disc.naming;

/**
 * 缓存文件名称生成器的接口
 */
public interface FileNameGenerator {
	/**
	 * 根据图片Uri生成该图片对应的文件名（不包含扩展名）
	 * @param imageUri
	 * @return
	 */
	String generate(String imageUri);
}
