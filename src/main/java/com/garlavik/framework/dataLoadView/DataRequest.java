package com.garlavik.framework.dataLoadView;

/**
 * 交给 IProducer 的一次数据请求（标记类）
 */
public class DataRequest {
}
