/*
 * Adds put as another name for append, so a repeated key replaces its earlier value in place.
 */
package com.garlavik.hongbao.config;

/**
 * 列表加载的请求参数；DOMAIN 为通行证Cookie所在的域，由当前网络配置设置
 */
public class FaceHttpParamBuilder extends ParamBuilder {

    public static String DOMAIN;

    public FaceHttpParamBuilder() {
    }

    public void put(String key, Object value) {
        append(key, value);
    }
}
