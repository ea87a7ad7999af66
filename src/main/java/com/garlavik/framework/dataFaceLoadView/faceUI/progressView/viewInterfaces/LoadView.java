/*
 * Base for a list view shell: a subclass builds the widget to display in mainView and creates
 * mHeaderViewContainer, and the loading code drives it through the abstract state methods loading,
 * loaded and loadErr. The base holds the shared settings that subclasses read inside their own
 * listeners, namely the auto-load flag and the refresh interceptor.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 显示列表内容的视图壳：子类提供mainView与头部容器，并响应加载的各个状态
 */
public abstract class LoadView {

    /**
     * Set by the subclass; this is the widget callers put into their layout, not necessarily the
     * list itself.
     */
    protected View mainView;
    /**
     * 列表头部的容器，setHeadView把头部放进去
     */
    protected FrameLayout mHeaderViewContainer;
    protected OnInterceptRefreshListener mOnInterceptRefreshListener;
    /**
     * 滑动到底部时是否自动加载下一页
     */
    protected boolean isAutoLoadData;

    private View mHeadView;

    /**
     * 下拉刷新开始前的回调
     */
    public interface OnInterceptRefreshListener {
        void onInterceptRefresh();
    }

    public View getMainView() {
        return mainView;
    }

    public View getHeadView() {
        return mHeadView;
    }

    /**
     * 替换头部容器中的内容
     */
    public void setHeadView(View headView) {
        mHeadView = headView;
        // Needs the subclass to have created the container already; clearing it first means only
        // one head view is shown at a time, and passing the view already shown simply re-adds it.
        mHeaderViewContainer.removeAllViews();
        mHeaderViewContainer.addView(headView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAutoLoadData(boolean isAutoLoadData) {
        this.isAutoLoadData = isAutoLoadData;
    }

    public void setOnInterceptRefreshListener(OnInterceptRefreshListener mOnInterceptRefreshListener) {
        this.mOnInterceptRefreshListener = mOnInterceptRefreshListener;
    }

    public abstract void loading(boolean isHasMoreToLoad, boolean isMustNeedEndTag);

    public abstract void loaded(Long loadTime, int thisPageNumber, boolean isFromZero, boolean isHasMoreToLoad, List data);

    public abstract void loadErr(int errKey, int errTimes, boolean isFromZero, Exception... errs);

    public abstract void setLast(int lastPosition);

    public abstract void setSelectIndex(int position);

    public abstract void setPullToRefreshMode(int mode);
}
