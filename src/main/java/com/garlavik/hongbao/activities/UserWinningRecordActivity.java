/*
 * Shows a paged 中奖纪录 list. onCreate returns early when the base class throws
 * ChangeToOtherActivityException, otherwise it adds a title bar and builds an AutoLoadView bound
 * to a Goods_4 model, request parameters and a LoadCursorSetting. setOnTop forwards the top-state
 * flag to that view.
 */
package com.garlavik.hongbao.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceEcxeption.ChangeToOtherActivityException;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.views.TitleViewForHB;

/**
 * 中奖记录
 */
public class UserWinningRecordActivity extends FaceBaseActivity_1 {

	AutoLoadView mAutoLoadView;

	@Override
	public int getViewKey() {
		return ViewKeys.UserWinningRecordActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (ChangeToOtherActivityException e) {
			// No layout is set on this path, so mAutoLoadView stays null, which setOnTop allows
			// for.
			return;
		}
		setContentView(R.layout.main_lin);
		TitleViewForHB titleView = new TitleViewForHB(this);
		titleView.setTitle("中奖纪录");
		titleView.setLeftViewShow();
		((ViewGroup) findViewById(R.id.title_lin)).addView(titleView);
		getMainView();
	}

	private void getMainView() {
		Goods_4 mMode = new Goods_4(getViewKey());
		FaceHttpParamBuilder param = new FaceHttpParamBuilder();
		param.put("image_model", "webp");
		// The request asks for 20 items per page, the same count passed as the third
		// LoadCursorSetting argument.
		param.put("per_page", 20);

		String url = Tao800API.getNetwork().PHONE_NEAR_URL;
		LoadCursorSetting mLoadCursorSetting = new LoadCursorSetting(1,
				1, 20, true, true, true, url, mMode, param);
		mAutoLoadView = new AutoLoadView(5, this,
				mLoadCursorSetting, true, true);
		((FrameLayout) findViewById(R.id.main_lin)).addView(mAutoLoadView);
	}

	@Override
	public void setOnTop(boolean isOnTop) {
		super.setOnTop(isOnTop);
		// The null check covers both a call before getMainView() runs and the early-return path in
		// onCreate.
		if (mAutoLoadView != null) {
			mAutoLoadView.setOnTop(isOnTop);
		}
	}

}
