/*
 * Lists the deals of one brand group passed in through the "Group" intent extra. onCreate builds a
 * title bar from the group's name, logo image and discount, then setMainViews adds an AutoLoadView
 * that requests BRAND_GROUP_DEALS_URL with the group id and parses results into Goods_4 items
 * keyed by this activity's view key. invoke is the intended entry point because it supplies the
 * required extra.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.beans.FaceGroup_4;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.views.TitleViewForHB;

public class BrandGroupDealsActivity extends FaceBaseActivity_1{
	private FaceGroup_4 group;
	private AutoLoadView mAutoLoadView;
	@Override
	public int getViewKey() {
		return ViewKeys.BRAND_GROUP_DEAL_ACTIVITY_KEY;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_lin);
		// The extra must be present and be a FaceGroup_4, since group is dereferenced immediately
		// for the title and later for brand_id.
		group=(FaceGroup_4) getIntent().getSerializableExtra("Group");
		TitleViewForHB mTitleView = new TitleViewForHB(this);
		mTitleView.setTitle(true,group.name, getResources().getColor(R.color.deep_gray), group.logo_image,
				group.discount, R.drawable.bg_title);
		((LinearLayout)findViewById(R.id.title_lin)).addView(mTitleView);
		setMainViews();
	}
	private void setMainViews(){
		Goods_4 mMode = new Goods_4(getViewKey());
		FaceHttpParamBuilder param = new FaceHttpParamBuilder();
		param.put("image_model", "webp");
		// Each request asks for webp images and is filtered to this group's id.
		param.put("brand_id", group.id);
		LoadCursorSetting<Goods_4> mLoadCursorSetting = new LoadCursorSetting<Goods_4>(1, 1, 20, true, true, true,Tao800API.getNetwork().BRAND_GROUP_DEALS_URL,mMode,param);
		mAutoLoadView=new AutoLoadView(3,this,mLoadCursorSetting,true,true);
		((ViewGroup)findViewById(R.id.main_lin)).addView(mAutoLoadView);
	}
	@Override
	public void setOnTop(boolean isOnTop) {
		super.setOnTop(isOnTop);
		// Assumes onCreate has already created mAutoLoadView, because it is dereferenced without a
		// null check.
		mAutoLoadView.setOnTop(isOnTop);
	}
	public static void invoke(Activity activity,FaceGroup_4 group) {
		Intent i = new Intent(activity, BrandGroupDealsActivity.class);
		i.putExtra("Group", group);
		activity.startActivity(i);
	}
}
