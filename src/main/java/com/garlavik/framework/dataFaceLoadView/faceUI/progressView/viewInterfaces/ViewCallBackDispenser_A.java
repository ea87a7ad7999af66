/*
 * Abstract sink the loading process uses to report one request's progress to a view: loading at
 * the start, then either loaded with a page of type D or loadErr with errors of type E.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces;

/**
 * 加载过程回调给视图（都在UI线程调用）
 *
 * @param <D> 一页的数据
 * @param <E> 错误
 */
public abstract class ViewCallBackDispenser_A<D, E> {

    /**
     * 视图是否在加载中，加载中不再发起新的一页
     */
    public abstract boolean isViewLoading();

    /**
     * Counterpart of isViewLoading; the flag set here is what gates new page requests.
     */
    public abstract void setViewLoading(boolean viewLoading);

    /**
     * 开始加载
     */
    public abstract void loading();

    /**
     * 一页加载完成
     *
     * @param loadTime        完成的时间
     * @param thisPageNumber  本页页码，从1开始
     * @param isFromZero      是否从第一页重新加载
     * @param isHasMoreToLoad 是否还有下一页
     */
    public abstract void loaded(Long loadTime, int thisPageNumber, boolean isFromZero, boolean isHasMoreToLoad, D data);

    /**
     * 加载失败
     *
     * @param errKey   FaceCallBack.ERR_ 错误码
     * @param errTimes 连续失败的次数
     */
    public abstract void loadErr(int errKey, int errTimes, boolean isFromZero, E... errs);
}
