/*
 * Caches strings under two keys, first a URL string and then an integer, in one shared instance
 * that getInstents creates on first call. put makes the inner map for a URL the first time that
 * URL is stored. get, remove and the two-argument clear all return null when the URL has no inner
 * map yet.
 */
package com.garlavik.framework.dataFaceLoadView.faceProcess.cache;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class UrlValueCacheManganer {
    static UrlValueCacheManganer mUrlValueCacheManganer;
    HashMap<String, Map<Integer, String>> map = new HashMap<String,
            Map<Integer, String>>();

    /**
     * Only creating the instance is synchronized; the HashMaps are read and written with no
     * locking.
     */
    public synchronized static UrlValueCacheManganer getInstents() {
        if (mUrlValueCacheManganer == null) {
            mUrlValueCacheManganer = new UrlValueCacheManganer();
        }
        return mUrlValueCacheManganer;
    }

    public String put(String url, Integer key, String value) {
        Map<Integer, String> urlValues = map.get(url);
        if (urlValues == null) {
            urlValues = new HashMap<Integer, String>();
            map.put(url, urlValues);
        }
        // Returns the value this key held before, or null if it held none.
        return urlValues.put(key, value);
    }

    public String get(String url, Integer key) {
        Map<Integer, String> urlValues = map.get(url);
        if (urlValues == null) {
            return null;
        }
        return urlValues.get(key);
    }

    public String remove(String url, Integer key) {
        Map<Integer, String> urlValues = map.get(url);
        if (urlValues == null) {
            return null;
        }
        return urlValues.remove(key);
    }

    /**
     * Works the same as remove(url, key); the inner map stays in place even after its last key is
     * gone.
     */
    public String clear(String url, Integer key) {
        Map<Integer, String> urlValues = map.get(url);
        if (urlValues == null) {
            return null;
        }
        return urlValues.remove(key);
    }

    public Map clear(String url) {
        return map.remove(url);
    }

    public void clearAll() {
        map.clear();
    }
}
