package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

/** 单级key的缓存
 * @param <K1> 缓存key
 * @param <V> 缓存内容
 */
public interface FaceCacheable<K1, V> {
    public boolean inToCache( K1 key,V content);

    public V getFromCache(K1 key);

    public V clear(K1 key);               //同级缓存的清空

    public V removeFromCache(K1 key);

    /**
     * Unlike Cacheable.clearAll, this clearAll takes a key.
     */
    public void clearAll(K1 key);
}
