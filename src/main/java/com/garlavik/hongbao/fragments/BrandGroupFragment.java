/*
 * Builds a fragment whose whole view is a single AutoLoadView that pages through BRAND_GROUP_URL,
 * filtered by an optional tag. newInstance stores the tag in the arguments, onCreate copies it
 * into mUrlTag, and onCreateView adds it to the request parameters, so the arguments must be set
 * before onCreate runs. The list view is built once and reused, and back presses are offered to it
 * first.
 */
package com.garlavik.hongbao.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.fragments.FaceBaseFragment;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.hongbao.beans.FaceGroup_4;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;

public class BrandGroupFragment extends FaceBaseFragment {
	/**
	 * Kept across view rebuilds; a non-null value means the request setup has already been done.
	 */
	AutoLoadView mAutoLoadView;// 自动加载数据的控件
	private String mUrlTag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static BrandGroupFragment newInstance(String tag) {
		BrandGroupFragment fragment = new BrandGroupFragment();
		Bundle b = new Bundle();
		b.putString("url_tag", tag);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtra();
	}

	// 初始化传递的参数
	private void initExtra() {
		// getArguments() is null if the fragment was created without newInstance or setArguments,
		// and this line then throws.
		mUrlTag = getArguments().getString("url_tag");
	}

	@Override
	public int getViewKey() {
		return mBaseActivity.getViewKey();
	}

	@Override
	public void setOnTop(boolean isOnTop) {
		this.isOnTop = isOnTop;
		// Throws a NullPointerException if called before onCreateView has created mAutoLoadView.
		mAutoLoadView.setOnTop(isOnTop);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a later onCreateView the same view is detached from its old parent, because a view
		// can have only one parent, and is then returned unchanged.
		if (mAutoLoadView != null) {
			((ViewGroup) mAutoLoadView.getParent())
					.removeView(mAutoLoadView);
		} else {

			FaceGroup_4 mMode = new FaceGroup_4(getViewKey());
			FaceHttpParamBuilder param = new FaceHttpParamBuilder();
			param.put("image_model", "webp");
			param.put("image_type", "all");
			param.put("counts", 2);
			// A null or empty tag is left out of the parameters.
			if (!Zhe800Util.isNull(mUrlTag)) {
				param.put("tag", mUrlTag);
			}
			LoadCursorSetting mLoadCursorSetting = new LoadCursorSetting(
					1, 1,
					20, true, true, true,
					Tao800API.getNetwork().BRAND_GROUP_URL, mMode,
					param);
			mAutoLoadView = new AutoLoadView(
					2, mBaseActivity, mLoadCursorSetting,
					true, true);

			return mAutoLoadView;
		}
		return mAutoLoadView;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a held key reaches the list, and its result is returned as
		// is. Repeats, other keys and the case with no list yet go to the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mAutoLoadView != null)
				return mAutoLoadView.onKeyBack();
		}
		return mBaseActivity.onKeyDown(keyCode, event);
	};


}
