/*
 * A horizontally scrolling row of text tabs, one per pager page and titled by the adapter, with a
 * colored bar under the current tab. setViewPager builds the tabs and registers this view as the
 * pager's listener. Scroll callbacks update the current position and fraction, scroll the row so
 * the active tab stays centered, and redraw the bar between the current tab and the next. A tab
 * click sets the pager's item, which then comes back through the same callbacks. Every callback is
 * also passed to the listener set with setOnPageChangeListener.
 */
package com.garlavik.hongbao.widgets.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：横向滚动的一排标签(取自 getPageTitle)，下划线跟随翻页移动，点击标签切换页面。
 */
public class PageSlidingIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * The bar is 3 dp high and tabs have 12 dp of horizontal padding, both truncated to whole
     * pixels.
     */
    private final int mIndicatorHeight;
    private final int mTabPadding;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mShouldExpand;
    private int mTextColor = Color.parseColor("#666666");
    private int mCurrentPosition;
    private float mCurrentOffset;

    public PageSlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mTabPadding = (int) (12 * density);
        mIndicatorPaint.setColor(Color.parseColor("#ff4e4e"));
        // Fill-viewport stretches the tab row to this view's width when the tabs are narrower,
        // which the weighted expand mode relies on. setWillNotDraw(false) lets onDraw run on this
        // ViewGroup.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * true 时各标签等分整行宽度。
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Existing tabs get rebuilt params, so the mode can be switched before or after
        // setViewPager.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setLayoutParams(getTabLayoutParams());
        }
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        // Every child is cast to TextView; the container only ever receives the TextView tabs
        // built in setViewPager.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(mTextColor);
        }
    }

    /**
     * 按适配器的页标题生成标签，并接管 ViewPager 的翻页监听；其它监听请通过 setOnPageChangeListener 设置。
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        // Old tabs are removed first, so calling this again for another pager does not duplicate
        // tabs.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i for the click listener, so each tab selects its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(mTextColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, getTabLayoutParams());
        }
        mCurrentPosition = viewPager.getCurrentItem();
        // The bar starts exactly under the pager's current tab.
        mCurrentOffset = 0;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private LinearLayout.LayoutParams getTabLayoutParams() {
        if (mShouldExpand) {
            // Zero width with weight 1 gives every tab an equal share: 4 tabs in 360 px get 90 px
            // each.
            return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabsContainer.getChildCount() == 0) {
            return;
        }
        // 下划线在当前标签与下一个标签之间按翻页进度插值
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // The bar only interpolates toward a next tab that exists; on the last tab, or at zero
        // offset, it covers the current tab alone. Example: current tab 0..100, next tab 100..180,
        // offset 0.25 gives left 25 and right 120.
        if (mCurrentOffset > 0 && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // Drawn along the bottom edge in the tabs' own coordinates, so the bar scrolls together
        // with the tabs.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }

    // 让当前标签尽量居中可见
    private void scrollToTab(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        // Scrolls so that the point offset-fraction across the tab sits at the row's center. With
        // tab left 300, width 100, offset 0.5 and row width 360, x = 350 - 130 = 220. scrollTo
        // keeps the result within the scroll range.
        int x = (int) (tab.getLeft() + tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(x, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPosition = position;
        mCurrentOffset = positionOffset;
        scrollToTab(position, positionOffset);
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection alone does not move the bar; the position comes from scroll callbacks and from
        // the idle state.
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // On idle the position snaps to the pager's item, so a leftover fraction from the last
            // scroll frame cannot leave the bar between two tabs.
            mCurrentPosition = mViewPager.getCurrentItem();
            mCurrentOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
