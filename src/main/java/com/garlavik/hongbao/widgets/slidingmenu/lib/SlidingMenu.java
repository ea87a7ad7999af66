/*
 * Stacks two full-size FrameLayouts in one ViewGroup: the menu layer below and the content layer
 * above, shifted right by a pixel offset. All movement goes through setOffset, which translates
 * both layers and records mOffset. scrollToState picks a target (0 or the menu width) and either
 * jumps there or animates with a Scroller stepped by a posted runnable. Touch handling takes
 * horizontal drags past the slop, moves the offset with the finger, and on release settles by
 * fling direction or the halfway point. mMenuShowing is the target state and mOffset the present
 * one; onOpened fires once per move into the open state.
 */
package com.garlavik.hongbao.widgets.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧滑菜单：底层是菜单(behind)，上层是内容(above)；内容可拖动或以动画右移，露出左侧菜单。
 */
public class SlidingMenu extends ViewGroup {
    // 内容层的触摸模式：只在左边缘可拖、全屏可拖、不可拖
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Animation length in milliseconds; the 48 dp margin is the left-edge strip that starts drags
     * in margin mode.
     */
    private static final int SCROLL_DURATION = 250;
    private static final int MARGIN_DP = 48;

    public interface OnOpenedListener {
        void onOpened();
    }

    /**
     * percentOpen 从 0(关闭) 到 1(完全打开)；canvas 的原点是该层自己的左上角。
     */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final Scroller mScroller;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMarginWidth;
    private VelocityTracker mVelocityTracker;

    private int mBehindOffset;
    private float mBehindScrollScale;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private boolean mSlidingEnabled = true;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private CanvasTransformer mBehindTransformer;
    private CanvasTransformer mAboveTransformer;
    private OnOpenedListener mOnOpenedListener;

    private boolean mMenuShowing;    // 目标状态：菜单打开或关闭
    private boolean mNotifyOpened;   // 本次滑动结束时是否回调 onOpened
    private int mOffset;             // 内容层当前右移的像素
    private boolean mDragging;
    private boolean mTouchAllowed;
    private float mDownX;
    private float mDownY;
    private float mLastX;

    /**
     * Runs once per frame while the Scroller is active and applies its x to the offset. Once
     * finished, it calls onScrollEnd instead of reposting, so onOpened comes after the last frame.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setOffset(mScroller.getCurrX());
            }
            if (mScroller.isFinished()) {
                onScrollEnd();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind);
        addView(mAbove);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMarginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        // The width is still 0 here, so getBehindWidth is 0 and the menu layer is hidden until the
        // first layout places it.
        setOffset(0);
    }

    /**
     * 内容层布局，以内容容器为父布局加载。
     */
    public void setContent(int layoutResId) {
        mAbove.removeAllViews();
        // Inflating with mAbove as parent but not attaching keeps the root's layout params from
        // XML; the view is then added exactly once.
        mAbove.addView(LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, false));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu(boolean animate) {
        scrollToState(true, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        scrollToState(false, animate);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    /**
     * 关闭后不再响应拖动，showMenu/showContent 仍然有效。
     */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mBehindTransformer = transformer;
        invalidate();
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        mAboveTransformer = transformer;
        invalidate();
    }

    // 整个控件的背景图，内容层缩小后露出
    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * 菜单完全打开时内容层仍露出的宽度。
     */
    public void setBehindOffsetRes(int resId) {
        // This value also narrows the menu layer, which is measured and laid out at the full width
        // minus it.
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * 菜单层随内容移动的比例：0 不动，1 与内容同速。
     */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        // Reapplying the current offset gives the menu layer its translation under the new scale
        // at once.
        setOffset(mOffset);
    }

    private int getBehindWidth() {
        // The content layer's maximum offset and the menu layer's width: 1080 px wide with a 200
        // px offset gives 880. The result is never negative.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float getPercentOpen() {
        int behindWidth = getBehindWidth();
        // Returns zero when the width is zero, which avoids dividing by zero before the first
        // layout; an offset of 440 out of 880 gives 0.5.
        return behindWidth == 0 ? 0 : (float) mOffset / behindWidth;
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mAbove.setTranslationX(offset);
        // The menu starts shifted left by the scale times the remaining distance. With width 880,
        // scale 0.25 and offset 0 it sits at -220, and it reaches 0 as the offset reaches 880;
        // scale 0 keeps it still.
        mBehind.setTranslationX(-(getBehindWidth() - offset) * mBehindScrollScale);
        // 菜单完全被盖住时不可见，点击不会穿透到菜单
        mBehind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private void scrollToState(boolean open, boolean animate) {
        // Only a change from closed to open notifies; calling showMenu while already open leaves
        // this false, so onOpened is not repeated.
        mNotifyOpened = open && !mMenuShowing;
        mMenuShowing = open;
        int target = open ? getBehindWidth() : 0;
        // Any running animation and its queued frame are dropped first, so two animations never
        // drive one offset.
        mScroller.abortAnimation();
        removeCallbacks(mScrollRunnable);
        // A jump, or a target already reached, ends at once through onScrollEnd, so onOpened still
        // fires, synchronously.
        if (!animate || target == mOffset) {
            setOffset(target);
            onScrollEnd();
            return;
        }
        // The Scroller starts from the present offset, so reversing mid-animation continues from
        // wherever the content is.
        mScroller.startScroll(mOffset, 0, target - mOffset, 0, SCROLL_DURATION);
        postOnAnimation(mScrollRunnable);
    }

    private void onScrollEnd() {
        if (mNotifyOpened) {
            mNotifyOpened = false;
            if (mOnOpenedListener != null) {
                mOnOpenedListener.onOpened();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Both layers get exact sizes at full height; the menu layer's width is the full width
        // minus the behind offset, clamped at zero.
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mBehind.layout(0, 0, Math.max(0, width - mBehindOffset), height);
        mAbove.layout(0, 0, width, height);
        // 尺寸变化后按当前状态重新定位（拖动或动画中除外）
        if (!mDragging && mScroller.isFinished()) {
            setOffset(mMenuShowing ? getBehindWidth() : 0);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Picks the transformer per layer; both share the same percentOpen, derived from mOffset.
        CanvasTransformer transformer = child == mBehind ? mBehindTransformer : mAboveTransformer;
        float percentOpen = getPercentOpen();
        // The left edge includes the translation, because transformers work with the layer's own
        // top-left corner as origin. The translate pair moves there and back, leaving only the
        // transform itself in effect.
        float left = child.getLeft() + child.getTranslationX();
        // save and restore confine each transform and the fade to a single child.
        canvas.save();
        if (transformer != null) {
            canvas.translate(left, child.getTop());
            transformer.transformCanvas(canvas, percentOpen);
            canvas.translate(-left, -child.getTop());
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        // 菜单未完全打开时盖一层渐隐的黑色
        if (child == mBehind && mFadeEnabled) {
            // Alpha falls as the menu opens: degree 0.8 at percentOpen 0.25 gives 255 × 0.8 × 0.75
            // = 153, and it reaches 0 when fully open.
            mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (1 - percentOpen)), 0, 0, 0));
            canvas.drawRect(left, child.getTop(), left + child.getWidth(), child.getBottom(), mFadePaint);
        }
        canvas.restore();
        return result;
    }

    // 菜单打开时，按在内容层上的触摸都归本控件（点一下即收起）
    private boolean isOnAboveWhileOpen(float x) {
        // An x at or to the right of the content's left edge lies on the content layer.
        return mMenuShowing && x >= mOffset;
    }

    /**
     * When open, only touches on the content layer qualify; touches on the menu itself go to the
     * menu's children. When closed, the touch mode decides, and TOUCHMODE_NONE or any unknown
     * value refuses.
     */
    private boolean canStartDrag(float x) {
        if (isOnAboveWhileOpen(x)) {
            return true;
        }
        if (mMenuShowing) {
            return false;
        }
        switch (mTouchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return x < mMarginWidth;
            default:
                return false;
        }
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A drag needs horizontal movement past the slop that is larger than the vertical
        // movement. When closed it must also go rightward, so a left swipe on closed content stays
        // with the children.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mMenuShowing || dx > 0)) {
            mDragging = true;
            mLastX = ev.getX();
            mScroller.abortAnimation();
            removeCallbacks(mScrollRunnable);
            if (getParent() != null) {
                // Keeps ancestors, such as a scrolling parent, from taking over the rest of the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void onTouchDown(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        // Decided once per gesture, from the down position; later moves only check this flag.
        mTouchAllowed = canStartDrag(mDownX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                // A down is taken only when it lands on the content while the menu is open, so
                // tap-to-close never reaches the content's children. Other downs go to the
                // children until a drag begins.
                return isOnAboveWhileOpen(mDownX);
            case MotionEvent.ACTION_MOVE:
                if (mTouchAllowed && !mDragging) {
                    startDragIfNeeded(ev);
                }
                // Once dragging, returning true sends the rest of the gesture to onTouchEvent.
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onTouchDown(ev);
            // Returning false on a down declines the gesture, and this view gets no further events
            // from it.
            if (!mTouchAllowed) {
                return false;
            }
        }
        // The tracker is created on first use in each gesture and released in endDrag.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfNeeded(ev);
                }
                if (mDragging) {
                    // Adds the finger's movement since the last event and clamps the result to
                    // 0..menu width. mLastX was reset when the drag began, so the distance covered
                    // inside the slop is not added as a jump.
                    int offset = mOffset + (int) (ev.getX() - mLastX);
                    setOffset(Math.max(0, Math.min(getBehindWidth(), offset)));
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Computes velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // 快速甩动按方向决定，否则按是否超过一半
                    boolean open = Math.abs(velocity) > mMinFlingVelocity ? velocity > 0 : mOffset > getBehindWidth() / 2;
                    // Example with width 880: no fling and offset 500 (above 440) opens the menu,
                    // while a velocity of -2000 closes it whatever the offset.
                    endDrag();
                    scrollToState(open, true);
                } else if (isOnAboveWhileOpen(mDownX)) {
                    endDrag();
                    showContent(true);
                } else {
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag();
                    // A cancel gives no usable velocity, so only the halfway rule applies.
                    scrollToState(mOffset > getBehindWidth() / 2, true);
                } else {
                    endDrag();
                }
                break;
            default:
                break;
        }
        // After an accepted down, every event is consumed so the whole gesture stays here.
        return true;
    }

    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            // Recycled and nulled, so the next gesture obtains a fresh tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
