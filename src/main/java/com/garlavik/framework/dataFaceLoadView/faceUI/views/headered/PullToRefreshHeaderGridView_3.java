/*
 * Binds the pull-to-refresh container to a HeaderGridView: it supplies the grid as the refreshable
 * child and tells the container when a pull may start.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.views.headered;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavik.framework.dataFaceLoadView.faceUI.views.pulltorefresh.PullToRefreshBase_1;

/**
 * 下拉刷新的HeaderGridView
 */
public class PullToRefreshHeaderGridView_3 extends PullToRefreshBase_1<HeaderGridView> {

    public PullToRefreshHeaderGridView_3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        return new HeaderGridView(context);
    }

    /**
     * 第一格在最上面且没有被滑出顶部
     */
    @Override
    protected boolean isReadyForPullDown() {
        HeaderGridView gridView = getRefreshableView();
        // An empty grid, or one with no laid-out children yet, can always be pulled.
        if (gridView.getCount() == 0 || gridView.getChildCount() == 0) {
            return true;
        }
        return gridView.getFirstVisiblePosition() == 0
                && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
    }
}
