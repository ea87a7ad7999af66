/*
 * Contract for fetching remote data: submit a DataRequest, or cancel the fetch.
 */
package com.garlavik.framework.dataLoadView;

/**
 * 加载远程数据,为了实现分离不同数据采集方式，这里的Producer来实现数据的获取
 */
public interface IProducer {
    void submit(DataRequest request);
    boolean cancel(boolean mayInterruptIfRunning);
}
