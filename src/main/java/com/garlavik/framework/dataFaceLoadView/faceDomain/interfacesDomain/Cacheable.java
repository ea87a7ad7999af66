package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

/** 两级key的缓存
 * @param <K1> 第一级key
 * @param <K2> 第二级key
 * @param <V> 缓存内容
 */
@Deprecated
public interface Cacheable<K1, K2, V> {
    public boolean inToCache(K1 setKey, K2 caMaKey, V content);

    public V getFromCache(K1 setKey, K2 caMaKey);

    /**
     * This is the only clear that returns Object rather than V, since it takes just the
     * first-level key.
     */
    public Object clear(K1 setKey);               //最高层的缓存

    public V clear(K1 setKey, K2 caMaKey);

    public V removeFromCache(K1 setKey, K2 caMaKey);

    public void clearAll();

}
