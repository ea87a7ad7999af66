/*
 * Preloading contract for a whole list: a size, a preloaded flag and a trigger.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

/**
 * 整个列表的预加载
 */
public interface PreLoadable  {
    public int preSize();
    public boolean isPreLoaded();
    public void preLoad();
}
