/*
 * Behaves as Goods_4 but stops after the first page: loadSetting ignores the response and always
 * sets isHasNext to false.
 */
package com.garlavik.hongbao.commDomain;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;

import org.json.JSONObject;

/**
 * 仅获取一页数据，不再加载下一页
 */
public class GoodsOnlyTenForTest_5 extends Goods_4 {

	public GoodsOnlyTenForTest_5(int viewKey) {
		super(viewKey);
	}
	
	@Override
	public void loadSetting(LoadCursorSetting mLoadSetting, Object obj,FaceCallBack mFaceCallBack, JSONObject jObject) {
		mLoadSetting.isHasNext = false;
	}

}
