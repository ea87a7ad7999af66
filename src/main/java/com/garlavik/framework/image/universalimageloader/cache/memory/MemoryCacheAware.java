package com.garlavik.framework.image.universalimageloader.cache.memory;

import java.util.Collection;

/**
 * 二级缓存策略的抽象接口
 * @param <K> - 缓存的key类型
 * @param <V> - 缓存的Value类型
 */
public interface MemoryCacheAware<K, V> {
	/**
	 * 通过缓存的key以及缓存的Value在内存缓存中添加对应项
	 * @param key
	 * @param value
	 * @return 是否已实际缓存了该资源，即将该数据添加到内存缓存中的操作成功了
	 */
	boolean put(K key, V value);

	/**
	 * 通过缓存key在内存缓存中获取对应的资源
	 * @param key
	 * @return
	 */
	V get(K key);

	/**
	 * 通过缓存key从内存缓存中移除对应项
	 * @param key
	 */
	void remove(K key);

	/**
	 * 返回内存缓存中包含的所有key（图片Uri）的集合
	 * @return
	 */
	Collection<K> keys();

	/**
	 * 清空内存缓存
	 */
	void clear();
}
