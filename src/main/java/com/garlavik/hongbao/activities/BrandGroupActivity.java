/*
 * Shows a titled screen with a banner and a tabbed ViewPager of four BrandGroupFragment pages, one
 * for each title in arrStringTitle. The adapter builds each fragment on demand and caches it in
 * mapFragments keyed by tab title, giving it a URL tag from getUrlTag and a view key of position +
 * 3. The page-change listener uses that cache to mark the selected fragment as on top, and
 * setOnTop forwards the activity's own top state to the banner.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.fragments.BrandGroupFragment;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.BannerView;
import com.garlavik.hongbao.views.TitleViewForHB;
import com.garlavik.hongbao.widgets.pageIndicator.PageSlidingIndicator;

import java.util.HashMap;
import java.util.Map;

public class BrandGroupActivity extends FaceBaseActivity_1  {
	private BannerView mBannerView;
	/**
	 * Holds every fragment the adapter has created, keyed by tab title. The adapter reads it to
	 * reuse instances and the page listener reads it to reach the selected fragment.
	 */
	private Map<String, BrandGroupFragment> mapFragments;
	/**
	 * Order matters: the array index is the pager position, the tab title and the key into
	 * mapFragments, and it also drives each fragment's view key.
	 */
	static final String[] arrStringTitle = new String[] { "全部", "今日上新", "昨日上新", "最后疯抢" };
	private IntegralPageAdapter mIntegralPageAdapter;  
    private ViewPager pager;  
  
    private PageSlidingIndicator indicator;  
  
	@Override
	public int getViewKey() {
		return ViewKeys.BrandGroupActivity;
	}
		
	@Override
	public void setOnTop(boolean isOnTop) {
		super.setOnTop(isOnTop);
		// mBannerView is null until initView runs, so calls made before onCreate finishes only
		// update the base class.
		if (mBannerView!=null) {
			mBannerView.setOnTop(isOnTop());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_brand_group_activity);
		initView();
	}
	private void initView(){
		TitleViewForHB mTitleView = new TitleViewForHB(this);
		mTitleView.setTitle(true, "品牌特卖", getResources().getColor(R.color.deep_gray), "", "",
				R.drawable.bg_title);
		((LinearLayout)findViewById(R.id.title_lin)).addView(mTitleView);
		
		mBannerView = new BannerView(this);
		((LinearLayout)findViewById(R.id.banner_lin)).addView(mBannerView);
		
		// The map must exist before the adapter is attached, since the pager may ask the adapter
		// for items as soon as setAdapter runs.
		mapFragments=new HashMap<String, BrandGroupFragment>();
        mIntegralPageAdapter = new IntegralPageAdapter(this);  
        pager = (ViewPager) findViewById(R.id.pager);  
        pager.setAdapter(mIntegralPageAdapter);  
        indicator = (PageSlidingIndicator) findViewById(R.id.indicator);  
        indicator.setShouldExpand(true);  
        indicator.setIndicatorColorResource(R.color.v_color_fc4);  
        indicator.setTextColorResource(R.color.v_gray_color);  
        indicator.setViewPager(pager);  
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
            @Override  
            public void onPageSelected(int position) {  
            	 // The size check only compares the count of cached fragments with the position.
            	 // For example, with three cached fragments, selecting position 3 is skipped,
            	 // while position 2 looks up its title in the map.
            	 if (mapFragments!=null&&position<mapFragments.size()) {
					mapFragments.get(arrStringTitle[position]).setOnTop(true);
				}
            }  
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
            }  
            @Override  
            public void onPageScrollStateChanged(int state) {  
            	
            }  
        });  
	}
		
	/**
	 * Turns a tab title into the tag passed to BrandGroupFragment.newInstance. "今日上新" gives "t",
	 * "昨日上新" gives "yt", "最后疯抢" gives "last", and "全部", a null type or any unknown title give an
	 * empty tag.
	 */
	private String getUrlTag(String type){
		if (Zhe800Util.isNull(type)) {
			return "";
		}
		if(type.equals("今日上新"))
		{
			return "t";
		}
		else if(type.equals("昨日上新"))
		{
			return "yt";
		}
		else if(type.equals("最后疯抢"))
		{
			return "last";
		}
		else if (type.equals("全部")) {
			return "";
		}
		return "";
	}
	public static void invoke(Activity activity) {
		Intent i = new Intent(activity, BrandGroupActivity.class);
		activity.startActivity(i);
	}
	class IntegralPageAdapter extends FragmentPagerAdapter {  
        private Context mContext;  
        public IntegralPageAdapter(FragmentActivity activity) {  
            super(activity.getSupportFragmentManager());  
            this.mContext = activity;  
        }  
  
        @Override  
        public Fragment getItem(int position) { 
        	BrandGroupFragment mGroupFragment;
        	// FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment
        	// for the position; the map check also stops a second instance being built for the
        	// same title.
        	if (mapFragments.containsKey(arrStringTitle[position])) {
				mGroupFragment=mapFragments.get(arrStringTitle[position]) ;
			} else {
				mGroupFragment = BrandGroupFragment.newInstance(getUrlTag(arrStringTitle[position]));  
				// View keys follow the position, so tab 0 gets 3 and tab 3 gets 6, for example
				// "今日上新" at position 1 gets key 4 and tag "t".
				mGroupFragment.setViewKey(position+3);
				mapFragments.put(arrStringTitle[position], mGroupFragment);
			}
            return mGroupFragment;  
        }  
  
        @Override  
        public int getCount() {  
            return arrStringTitle.length;  
        }  
  
        @Override  
        public CharSequence getPageTitle(int position) {  
            return arrStringTitle[position];  
        }  
    }
}
