/*
 * Supplies the search page's history list from locally stored keywords instead of the network. The
 * load runs on the DataService thread pool: it reads SearchHisUtil's stored list, copies this item
 * once per keyword through clone, and hands the copies to the callback. Each copy renders as a
 * plain TextView showing its keyword and, when tapped, passes that keyword to the search callback.
 */
package com.garlavik.hongbao.commDomain;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseAutoLoadCache_2;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCommCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataLoadView.DataService;
import com.garlavik.framework.store.sharePer.SearchHisUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 搜索页的关于历史搜索关键词的支持
 */
public class FaceSearchHis_3 extends BaseAutoLoadCache_2 implements Serializable {
	
	/**
	 * Keyword of one history entry, set on each copy by getALLDataFromXML.
	 */
	private String key;
	transient FaceCommCallBack faceCommCallBackForSerch;
	
	public FaceSearchHis_3(int viewKey) {
		super(viewKey);
	}

	@Override
	public void OnItemClickListener(FaceBaseActivity_1 mContext, View itemView,int position, List allData) {
		if(faceCommCallBackForSerch != null){
			faceCommCallBackForSerch.callBack(key);
		}
	}
	@Override
	public View getView(final Activity mContext, final int position, View convertView,ViewGroup parent, LayoutInflater inflater, int viewItemKey,Object[] params) {
		//获取页面
		return getPadView(position,convertView,mContext);
	}
	
	private View getPadView(int position, View convertView,
			Activity mContext) {
		TextView mTextView ;
		if(convertView == null){
			// A new TextView is created with no layout params or styling. A recycled view is cast
			// directly, so convertView must be a TextView produced here.
			mTextView = new TextView(mContext);
		}else{
			mTextView = (TextView)convertView;
		}
		mTextView.setText(""+key);
		return mTextView;
	}

	@Override
	public Future loadSelfInWhich_Thread_Source(final LoadCursorSetting mLoadSetting,final FaceCallBack mFaceCallBack) {
		return DataService.getInstance().getThreadPool().submit(
				new Runnable() {
					@Override
					public void run() {
						loadTrueByMCache(mLoadSetting,mFaceCallBack);
					}
				});
	}

	@Override
	public boolean loadTrueByMCache(LoadCursorSetting mLoadSetting,FaceCallBack mFaceCallBack) {
		// Always reports success with FROM_DOMAIN, so loadSelfInWhich_Thread_Source has no network
		// fallback; an empty history yields an empty list.
		mFaceCallBack.onCallBackData(FaceCallBack.FROM_DOMAIN, getALLDataFromXML(), null);
		//成功返回true
		return true;
	}
	
	/**
	 * 从本地Share中获取
	 */
	private List getALLDataFromXML(){
		List<String> mList = SearchHisUtil.getDBList();
		List<FaceSearchHis_3> mFaceSearchHisList = new ArrayList<FaceSearchHis_3>();
		for(String newKey : mList){
			FaceSearchHis_3 mFaceSearchHis ;
			try {
				// Each entry is a copy of this item with only key replaced. If cloning fails, that
				// keyword is skipped and the rest are still added.
				mFaceSearchHis = (FaceSearchHis_3) clone();
				mFaceSearchHis.key = newKey;
				mFaceSearchHisList.add(mFaceSearchHis);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return mFaceSearchHisList;
	}
	
	public void setFaceCommCallBackForSerch(FaceCommCallBack faceCommCallBackForSerch) {
		this.faceCommCallBackForSerch = faceCommCallBackForSerch;
	}

}
