/*
 * Vertical LinearLayout pull-to-refresh container: a text header starting at zero height on top
 * and the subclass-created child filling the rest. Touch handling has three layers:
 * dispatchTouchEvent notes the direction of every gesture, onInterceptTouchEvent takes the gesture
 * from the child once a downward drag starts while isReadyForPullDown holds, and onTouchEvent
 * grows the header with the drag and on release either starts refreshing or collapses.
 * isRefreshing stays set from the release that crosses the threshold until the owner calls
 * onRefreshComplete. All pull handling is skipped when the mode lacks the pull-down bit.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.views.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：竖直的LinearLayout，上面是刷新头，下面是可刷新的视图。
 * 内容在顶部时向下拉，超过阈值松手即调用刷新回调，刷新完成后调用onRefreshComplete收起
 */
public abstract class PullToRefreshBase_1<T extends View> extends LinearLayout {

    /**
     * 刷新回调
     */
    public interface OnRefreshListener {
        /**
         * @param isFromBottom 是否从底部上拉（下拉时为false）
         */
        void onRefresh(boolean isFromBottom);
    }

    /**
     * 模式：下拉刷新
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;

    /**
     * The header grows by the finger distance divided by this value.
     */
    private static final float FRICTION = 2.0f;
    private static final int REFRESH_HEIGHT_DIP = 60;

    protected T mRefreshableView;
    private TextView mHeaderView;
    private OnRefreshListener mOnRefreshListener;

    /**
     * Treated as bit flags; isPullDownEnabled tests the bit, so setMode(0) turns pulling off.
     */
    private int mMode = MODE_PULL_DOWN_TO_REFRESH;
    private int mTouchSlop;
    private int mRefreshHeight;
    private float mDownY;
    private boolean isBeingDragged;
    private boolean isRefreshing;

    private float mGestureDownY;
    /**
     * Starts true, so before any gesture crosses the slop the last direction reads as upward.
     */
    private boolean isFlingUp = true;

    public PullToRefreshBase_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Dips to pixels, rounded; at density 3 this is 180 pixels, and with FRICTION the finger
        // must travel 360 pixels.
        mRefreshHeight = (int) (REFRESH_HEIGHT_DIP * context.getResources().getDisplayMetrics().density + 0.5f);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        mHeaderView.setText("下拉刷新");
        // Zero height keeps the header hidden; setHeaderHeight changes only this value.
        addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        // Called from this constructor, so a subclass's own field initializers have not run yet
        // when createRefreshableView executes.
        mRefreshableView = createRefreshableView(context, attrs);
        // Weight 1 makes the child take whatever height the header leaves.
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容是否已在最顶部，可以开始下拉
     */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * 最近一次手势是否向上移动（内容往末尾方向滑动）
     */
    public boolean isFlingUp() {
        return isFlingUp;
    }

    /**
     * 刷新结束，收起刷新头
     */
    public void onRefreshComplete() {
        isRefreshing = false;
        // The header closes whatever state the pull was in.
        setHeaderHeight(0);
        mHeaderView.setText("下拉刷新");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every event before interception and before the child, so the
        // direction is recorded even while the grid scrolls itself.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mGestureDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mGestureDownY;
                // Below the slop the previous value stays, so a tap does not change it; example:
                // slop 8, down at 500, up at 400 gives dy of -100, so upward.
                if (Math.abs(dy) > mTouchSlop) {
                    isFlingUp = dy < 0;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullDownEnabled()) {
            // Returning false leaves every event with the child.
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop with content at the top starts a drag; upward
                // moves, or moves while the child is scrolled, stay with the child.
                if (!isBeingDragged && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Once true, the rest of the gesture comes to onTouchEvent here instead of the child.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullDownEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Reached when no child took the down event; claiming it only when at the top lets
                // later moves start a pull.
                return isReadyForPullDown();
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    // Example: a 300 pixel drag sets the header to 150; dragging back above the
                    // down point clamps to 0.
                    int height = (int) (Math.max(0, ev.getY() - mDownY) / FRICTION);
                    setHeaderHeight(height);
                    mHeaderView.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Compares the height set by the last move, not the finger position.
                    if (mHeaderView.getLayoutParams().height >= mRefreshHeight) {
                        setRefreshing();
                    } else if (isRefreshing) {
                        // 正在刷新时回到刷新头的高度
                        setHeaderHeight(mRefreshHeight);
                        mHeaderView.setText("正在刷新...");
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isPullDownEnabled() {
        return (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0;
    }

    private void setRefreshing() {
        isRefreshing = true;
        setHeaderHeight(mRefreshHeight);
        mHeaderView.setText("正在刷新...");
        if (mOnRefreshListener != null) {
            // Always false, because only the pull-down mode exists here.
            mOnRefreshListener.onRefresh(false);
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        // setLayoutParams triggers a new layout, so the child shrinks or grows as the header
        // changes.
        mHeaderView.setLayoutParams(lp);
    }
}
