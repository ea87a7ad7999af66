/*
 * Contract for an object that loads its own list. loadSelfInWhich_Thread_Source starts the work
 * and returns a Future the caller can cancel, each loadTrueBy method fetches from one source, and
 * loadSetting updates the cursor's paging after a parse. LoadForViewManager_A keeps that Future
 * and cancels it with interruption when it drops a load.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;

import java.util.concurrent.Future;

/**
 * 自己加载自己的列表：选择线程与数据来源（缓存、网络、DB、文件），并根据结果设定分页
 *
 * @param <J> 头部json
 * @param <D> 解析后的数据
 */
public interface AutoLoadSelfProcess<J, D> {
    /**
     * 解析成功后根据数据与头部设定分页（isHasNext）
     */
    public void loadSetting(LoadCursorSetting mLoadSetting, D data, FaceCallBack mFaceCallBack, J json);

    /**
     * 在线程中加载，返回可取消的Future
     */
    public Future loadSelfInWhich_Thread_Source(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack);

    public boolean loadTrueByMCache(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack);

    public boolean loadTrueByHttp(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack);

    public boolean loadTrueByDBCache(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack);

    public boolean loadTrueByFileCache(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack);
}
