/*
 * Generic callback that takes any number of values of one type.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

/** 通用的回调
 *
 */
public interface FaceCommCallBack<T> {
    public boolean callBack(T... t);
}
