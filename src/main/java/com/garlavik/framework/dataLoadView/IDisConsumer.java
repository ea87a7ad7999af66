/*
 * Callback that receives locally cached data as a string once it has loaded.
 */
package com.garlavik.framework.dataLoadView;

/**
 * 获取到本地数据
 */

public interface IDisConsumer {
    void onCachedDataLoaded(String string);
}
