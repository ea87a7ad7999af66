/*
 * Draws one outlined circle per adapter page and a filled dot that slides between them as the
 * ViewPager scrolls. It registers itself as the pager's page-change listener and keeps the current
 * page and scroll fraction from those callbacks, then redraws. Each callback is passed on to the
 * single extra listener set through setOnPageChangeListener. Without a pager and an adapter,
 * drawing does nothing.
 */
package com.garlavik.hongbao.widgets.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆圈，当前页为实心圆点，随翻页滑动。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is fixed at 4 dp; the outline stroke is 1 dp and the spacing between circles is
     * three radii.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mNeedCircle = true;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPagePaint.setStyle(Paint.Style.STROKE);
        mPagePaint.setStrokeWidth(density);
        mPagePaint.setColor(Color.parseColor("#cccccc"));
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.parseColor("#ff4e4e"));
    }

    /**
     * 接管 ViewPager 的翻页监听；其它监听请通过 setOnPageChangeListener 设置。
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        // Reading the current item places the dot correctly before any scroll callback arrives.
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    /**
     * false 时不画圆点。
     */
    public void setNeedCircle(boolean needCircle) {
        mNeedCircle = needCircle;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mNeedCircle || mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // 圆点水平居中，间距为三倍半径
        float spacing = mRadius * 3;
        // Centers the row. With 3 pages, a radius of 8 px (spacing 24) and a width of 100, startX
        // = (100 - 48) / 2 = 26, so the centers fall at 26, 50 and 74.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, y, mRadius, mPagePaint);
        }
        // The dot's position is the page plus the fraction: page 1 with offset 0.5 puts it at 26 +
        // 1.5 × 24 = 62, halfway between the second and third circles.
        canvas.drawCircle(startX + (mCurrentPage + mPageOffset) * spacing, y, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page to the left of the swipe, and positionOffset runs from 0 to 1
        // toward the next page; onDraw interpolates with both.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Resetting the fraction makes a direct selection land the dot exactly on its page.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
