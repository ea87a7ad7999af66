/*
 * dispatchTouchEvent sees every touch before the page does and decides once per gesture whether it
 * is a swipe-back. After that it moves the window content itself and stops passing events down. On
 * release, finishSwipe weighs the drag distance and the VelocityTracker speed, then slides the
 * content off and finishes or animates it back. The thresholds are set in onCreate, so they are
 * ready before any touch arrives.
 */
package com.garlavik.hongbao.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

/**
 * 从屏幕左边缘向右滑动即可关闭的Activity：页面跟随手指右移，松手时超过三分之一宽度或快速右滑则关闭，否则弹回。
 */
public abstract class SwipeBackActivity extends FaceBaseActivity_1 {
    private static final int EDGE_DP = 20;
    private static final int ANIM_DURATION = 200;

    private int mEdgeWidth;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private boolean mEdgeDown;
    private boolean mSwiping;
    private float mDownX;
    private float mDownY;
    private VelocityTracker mVelocityTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Converts the edge width to pixels: at density 2.0 the grab zone is the leftmost 40 px.
        mEdgeWidth = (int) (EDGE_DP * getResources().getDisplayMetrics().density);
        mVelocityTracker = VelocityTracker.obtain();
    }

    // 跟随手指移动的是整个窗口的内容
    private View getSwipeView() {
        return ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            // Only a press that starts inside the edge zone can become a swipe, and the flag holds
            // for the whole gesture.
            mEdgeDown = mDownX < mEdgeWidth;
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);

        if (action == MotionEvent.ACTION_MOVE && mEdgeDown && !mSwiping) {
            float dx = ev.getX() - mDownX;
            // Needs movement past the touch slop that is more horizontal than vertical: dx 30 with
            // dy 10 starts a swipe, dx 30 with dy 40 does not, so vertical scrolling stays with
            // the page.
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                // 手势开始后，取消页面里正在进行的触摸
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }

        if (!mSwiping) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Clamped at 0 so dragging back past the start point never shifts the content left.
            getSwipeView().setTranslationX(Math.max(0, ev.getX() - mDownX));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            finishSwipe(action == MotionEvent.ACTION_UP);
        }
        return true;
    }

    private void finishSwipe(boolean released) {
        View view = getSwipeView();
        int width = view.getWidth();
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocity = mVelocityTracker.getXVelocity();
        // With width 1080, a drag past 360 px or a rightward fling above the system minimum
        // closes; an ACTION_CANCEL always springs back.
        boolean close = released && (view.getTranslationX() > width / 3 || velocity > mMinFlingVelocity);
        if (close) {
            view.animate().translationX(width).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    finish();
                    // The content has already slid off, so the default exit animation is turned
                    // off.
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            view.animate().translationX(0).setDuration(ANIM_DURATION);
        }
    }
}
