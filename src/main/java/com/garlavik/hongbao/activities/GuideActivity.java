/*
 * Runs the first-launch guide: a ViewPager of full-screen images with a circle indicator, whose
 * last page leads to MainActivity. initImageResources builds the pages once, GuidePagerAdapter
 * serves them, and GuidePageListener records the selected page in currentItem. dispatchTouchEvent
 * feeds every touch to a GestureDetector. Its onFling finishes the guide on a left swipe of at
 * least a third of the screen width, but only on the last page, and tapping the last image does
 * the same.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garlavik.framework.analytics.Analytics;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.dataFaceLoadView.faceEcxeption.ChangeToOtherActivityException;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.widgets.pageIndicator.CirclePageIndicator;

import java.util.ArrayList;

public class GuideActivity extends FaceBaseActivity_1 {
    /**
     * Number of guide drawables loaded, guide_0 to guide_2; the last one goes on the page with the
     * button.
     */
    private final static int NEW_GUIDE_NUM = 3;

    /**
     * novice guide
     */
    private ArrayList<View> guideImageList = new ArrayList<View>();
    private int currentItem = 0;
    private int totalItem = 0;
    private GestureDetector mGestureDetector;
    private double flaggingWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) throws ChangeToOtherActivityException {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_guide);
        initImageResources();
        ViewPager viewPager = (ViewPager) findViewById(R.id.my_slider);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.my_slider_indicator);

        viewPager.setAdapter(new GuidePagerAdapter());
        indicator.setViewPager(viewPager);
        indicator.setNeedCircle(true);
        indicator.setOnPageChangeListener(new GuidePageListener());
        // Stored as soon as the guide opens, not when it is completed.
        PreferencesUtils.putString("has_guide", "true");
        mGestureDetector = new GestureDetector(this, new GuideViewTouch());
        // Minimum horizontal fling distance; for a screen width of 1080 it is 360.
        flaggingWidth = ScreenUtil.WIDTH / 3;
    }

    private void initImageResources() {
        // Pages are built only when has_add_91 is empty. Otherwise the list stays empty and
        // totalItem stays 0, so the pager has no pages and currentItem 0 never equals totalItem -
        // 1.
        if (TextUtils.isEmpty(PreferencesUtils.getString("has_add_91"))) {//新用户
            PreferencesUtils.putString("new_user_check", String.valueOf(System.currentTimeMillis()));
            PreferencesUtils.putString("new_user_integration_tip", String.valueOf(System.currentTimeMillis()));
            for (int i = 0; i < NEW_GUIDE_NUM; i++) {
                // Resolves each drawable by name at runtime, so guide_0 to guide_2 must exist
                // under exactly these names.
                int imgId = this.getResources().getIdentifier("drawable/guide_" + i, null, this.getPackageName());
                if (i < NEW_GUIDE_NUM - 1) {
                    ImageView imageView = new ImageView(this);
                    imageView.setBackgroundResource(imgId);
                    guideImageList.add(imageView);
                } else {//最后一页
                    loadLastPage(imgId, false);
                }
            }
            totalItem = NEW_GUIDE_NUM;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // onFling is the only listener method overridden, so the detector reports an event as
        // handled only when it returns true. That event becomes ACTION_CANCEL before dispatch, so
        // the pager drops its own drag instead of also scrolling.
        if (mGestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 加载引导页最后一页
     *
     * @param imgId
     * @param isOlderUer 是否老用户
     */
    private void loadLastPage(final int imgId, boolean isOlderUer) {
        // Inflated without a parent and appended to the list for the adapter. The click goes on
        // the image, not the button; the button text depends on isOlderUer, which the only call
        // passes as false.
        View lastPageLayer = LayoutInflater.from(this).inflate(R.layout.layer_guide_last_page, null);
        ImageView img = (ImageView) lastPageLayer.findViewById(R.id.img_guide_last);
        img.setBackgroundResource(imgId);
        Button convert = (Button) lastPageLayer.findViewById(R.id.btn_guide_last);
        guideImageList.add(lastPageLayer);
        if (isOlderUer) {
            convert.setText("打开品牌团");
        } else {
            convert.setText("打开首页");
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertNext();
            }
        });
    }

    private void goFowardIdentity() {
        MainActivity.invoke(this);
    }

    private void convertNext() {
        // Finishing after starting MainActivity keeps the guide off the back stack.
        Analytics.onEvent(this, "oobe");
        goFowardIdentity();
        finish();
    }

    public static void invoke(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getViewKey() {
        return 0;
    }

    /**
     * Viewpager 滑动事件监听器
     */
    class GuidePageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Read by onFling to tell whether the last page is showing.
            currentItem = position;
        }
    }

    /**
     * 最后一页引导页手势监听
     */
    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Requires the last page and a mostly horizontal move, and only e1.x - e2.x >=
            // flaggingWidth (finger moving left) triggers. With flaggingWidth 360, moving from 900
            // to 400 gives 500 and finishes. Moving from 400 to 900 gives -500, passes the outer
            // check and still returns false.
            if (currentItem == totalItem - 1 && Math.abs((e1.getX() - e2.getX())) > Math.abs(e1.getY() - e2.getY())) {
                if (e1.getX() - e2.getX() <= -flaggingWidth || e1.getX() - e2.getX() >= flaggingWidth) {
                    if (e1.getX() - e2.getX() >= flaggingWidth) {
                        convertNext();
                        result = true;
                    }
                }
            }
            return result;
        }
    }

    /**
     * 引导页适配器
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is one prebuilt view added on demand, so destroyItem must remove it before
            // it can be added again. isViewFromObject compares by identity because the returned
            // key is the view itself.
            container.addView(guideImageList.get(position));
            return guideImageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
