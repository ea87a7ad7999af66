/*
 * Represents one keyword suggestion for the search box. parse passes the response to the framework
 * array parser, and getSelfValue fills word and count. getView shows the word in a
 * list_item_search row, and a tap hands the word to the callback set with
 * setFaceCommCallBackForSerch.
 */
package com.garlavik.hongbao.commDomain;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BasePreLoad_3;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCommCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceIDSameable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceProcess.parse.FaceParesManganer;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.hongbao.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动提示与需要以本地。以本地为前缀进行关键字搜索的地方
 */
public class FaceSearchKey_4 extends BasePreLoad_3 implements Serializable, FaceIDSameable{

	private static final long serialVersionUID = -224904489492816959L;
	//ID
	public String id;
	//搜索关键词
	public String word;
	//商品数量
	public int count;
	@Override
	public String getID() {
		return id;
	}
	
	@Override
	public void setID(String ID) {
		this.id = ID;
	}
	
	public FaceSearchKey_4(int viewKey) {
		super(viewKey);
	}

	/**
	 * Half the screen width after subtracting 18dp, computed once per instance after the super
	 * constructor runs. For example, if WIDTH is 1080 and dip2px turns 18dp into 54, the result is
	 * (1080 - 54) / 2 = 513.
	 */
	private int itemWidth = (ScreenUtil.WIDTH - ScreenUtil.dip2px(
			Application.getInstance(), 18.0F)) / 2;


	@Override
	public void parse(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack, String comData) {
		// Unlike AddressInfo_3, no key is passed to the parser for locating the items.
		FaceParesManganer.parseAsJSONArrayByArray(comData, getViewKey(),//
				 mLoadSetting, mFaceCallBack);
	}

	@Override
	public BaseInViewGroup_1 getSelfValue(JSONObject mJSONObject) throws JSONException {
		// Only word and count are read; id is left as it is and changes only through setID.
		word = mJSONObject.optString("word");
		count = mJSONObject.optInt("count");
		return this;
	}

	@Override
	public void OnItemClickListener(FaceBaseActivity_1 mContext,View itemView, int position, List allData) {
		// Tapping does nothing unless a callback was set; the field is transient, so it is lost
		// when the item is serialized.
		if(faceCommCallBackForSerch != null){
			faceCommCallBackForSerch.callBack(word);
		}
	}

	@Override
	public View getView(final Activity mContext, final int position,final View convertView, ViewGroup viewGroup,final LayoutInflater inflater,final int viewItemKey, final Object[] params) {
		//获取页面
		return getListView(convertView,mContext);
	}

	class ViewHolder{
		TextView keyTv;
		TextView countTv;
	}

	private View getListView(View convertView,
			Activity mContext) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated once per new row with a null parent; only keyTv is looked up, and recycled
			// rows take it from the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_search, null);
			holder.keyTv = (TextView) convertView.findViewById(R.id.tv_item_search_list);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.keyTv.setText(word);
		return convertView;
	}

	@Override
	public Intent hit(FaceBaseActivity_1 mContext, Object... mGridObject) {
		return super.hit(mContext, mGridObject);
	}


	//通讯回调接口
	transient FaceCommCallBack faceCommCallBackForSerch;
	public void setFaceCommCallBackForSerch(FaceCommCallBack faceCommCallBackForSerch) {
		this.faceCommCallBackForSerch = faceCommCallBackForSerch;
	}
	
}
