/*
 * Grid-backed LoadView: builds a pull-to-refresh HeaderGridView in code with two columns and one
 * header container, and serves as the list view for LoadForViewManager_A. A pull-down asks the
 * manager to reload from the start, and a scroll that comes to rest at the end after an upward
 * gesture asks it for the next page. Idle and fling states also resume or pause image loading and
 * report the visible range. The manager reports back through loaded and loadErr, which both close
 * the refresh header.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.views.content;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.AdapterViewOnItemClickListener;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadForViewManager_A;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.viewAdapter.FaceListAdapter;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.pulltorefresh.PullToRefreshBase_1;

import java.util.List;

/**
 * 瀑布流样式的加载视图：两列、下拉刷新、滑到底部加载下一页（代码创建，不用布局文件）
 */
public class LoadStaggeredGridView extends LoadView {

    private FaceBaseActivity_1 mContext;
    private LoadForViewManager_A mLoadForViewManager;
    private FaceListAdapter mListAdapter;
    private PullToRefreshHeaderGridView_3 mPullToRefreshView;
    private HeaderGridView mGridView;

    public LoadStaggeredGridView(FaceBaseActivity_1 context, LoadForViewManager_A loadForViewManager,
                                 FaceListAdapter listAdapter) {
        mContext = context;
        mLoadForViewManager = loadForViewManager;
        mListAdapter = listAdapter;

        // Built with null attributes, as nothing here comes from a layout file.
        mPullToRefreshView = new PullToRefreshHeaderGridView_3(context, null);
        mPullToRefreshView.setMode(PullToRefreshBase_1.MODE_PULL_DOWN_TO_REFRESH);
        mGridView = mPullToRefreshView.getRefreshableView();
        mGridView.setNumColumns(2);
        mHeaderViewContainer = new FrameLayout(context);
        // Added before setAdapter, so the wrapper adapter created there already sees it; it stays
        // header row 0 for the grid's lifetime and setHeadView only swaps its content.
        mGridView.addHeaderView(mHeaderViewContainer);
        // The pull-to-refresh wrapper, not the grid, is what callers place in their layout.
        mainView = mPullToRefreshView;

        registerListeners();
        mGridView.setAdapter(mListAdapter);
    }

    private void registerListeners() {
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase_1.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isFromBottom) {
                // The interceptor runs before the reload request, so it sees the state from before
                // reLoadFromStart.
                if (mOnInterceptRefreshListener != null) {
                    mOnInterceptRefreshListener.onInterceptRefresh();
                }
                mLoadForViewManager.reLoadFromStart();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 头部每个占一整行
                int index = position - mGridView.getHeaderViewCount() * mGridView.getColumnsNum();
                List list = mListAdapter.getList();
                // Example: one header and two columns, position 5 gives index 3; positions on
                // placeholder or footer cells fall outside the list range and are dropped.
                if (index >= 0 && index < list.size()) {
                    ((AdapterViewOnItemClickListener) list.get(index)).OnItemClickListener(mContext, view, index, list);
                }
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mFirstItem;
            private int mVisibleItemCount;
            private boolean isScrollDown;
            private boolean isScrollEnd;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compared with the previous callback's first item; an unchanged first item also
                // counts as scrolling down.
                isScrollDown = mFirstItem <= firstVisibleItem;
                mFirstItem = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
                // totalItemCount counts the wrapper's header and placeholder cells as well, so the
                // end is reached when the last grid cell is visible.
                isScrollEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The upward-gesture test keeps a pull-down that settles with the end in view,
                    // as on a short list, from loading the next page.
                    if (isScrollEnd && isAutoLoadData && mPullToRefreshView.isFlingUp()) {
                        mLoadForViewManager.loadNextPage(true);
                    }
                    if (mLoadForViewManager.isMustPreLoadItem()) {
                        // The range is in grid positions, header cells included, and its end is
                        // exclusive.
                        mLoadForViewManager.onScrollShow(mFirstItem, mFirstItem + mVisibleItemCount, isScrollDown);
                    }
                    mLoadForViewManager.startLoadImage();
                } else if (scrollState == SCROLL_STATE_FLING) {
                    // Only a fling pauses image loading; a plain touch scroll leaves it as it was.
                    mLoadForViewManager.pauseLoadImage();
                }
            }
        });
    }

    /**
     * 没有底部的加载条，加载状态由WarnView显示
     */
    @Override
    public void loading(boolean isHasMoreToLoad, boolean isMustNeedEndTag) {
    }

    @Override
    public void loaded(Long loadTime, int thisPageNumber, boolean isFromZero, boolean isHasMoreToLoad, List data) {
        // Success and failure both close the header, so it never stays open at refresh height.
        mPullToRefreshView.onRefreshComplete();
    }

    @Override
    public void loadErr(int errKey, int errTimes, boolean isFromZero, Exception... errs) {
        mPullToRefreshView.onRefreshComplete();
    }

    @Override
    public void setLast(int lastPosition) {
        // The position is a grid position, where header cells come before the first item.
        mGridView.setSelection(lastPosition);
    }

    @Override
    public void setSelectIndex(int position) {
        mGridView.setSelection(position);
    }

    @Override
    public void setPullToRefreshMode(int mode) {
        // Replaces the mode set in the constructor; a value without the pull-down bit turns
        // pulling off.
        mPullToRefreshView.setMode(mode);
    }
}
