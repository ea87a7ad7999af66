/*
 * Contract for caching response strings by URL and reading cached data back.
 */
package com.garlavik.framework.dataLoadView;

public interface ICacher {

	public void cache(String url, String response);

	public String getCache(String url);

	public String getCachedData(String params);
}
