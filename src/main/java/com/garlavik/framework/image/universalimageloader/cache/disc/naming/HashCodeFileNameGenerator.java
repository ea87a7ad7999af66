/*
 * Turns an image URI into a cache file name: the decimal text of its String.hashCode, which can be
 * negative.
 */
package com.garlavik.framework.image.universalimageloader.cache.disc.naming;

/**
 * 该图片文件名字生成器利用图片Uri的哈希值来生成缓存文件名
 * 
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}

}
