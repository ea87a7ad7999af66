/*
 * Base for one item type in a list. It carries the viewKey that tags parse results, parses a page
 * in the default {"objects":[...],"meta":{...}} layout, and by default opens nothing when an item
 * is hit. Subclasses supply the item view and the click handling that the implemented interfaces
 * require.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain;

import android.content.Intent;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.AdapterViewOnItemClickListener;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceViewKeyable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.Hitable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.InViewGroupWithAdaper;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceProcess.parse.FaceParesManganer;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.io.Serializable;

/**
 * 列表中的一项：带页面的viewKey，默认按{"objects":[...],"meta":{...}}解析，自己提供item View与点击
 */
public abstract class BaseInViewGroup_1 extends BaseCloneParse_0 implements FaceViewKeyable,
        InViewGroupWithAdaper<Object>, AdapterViewOnItemClickListener, Hitable, Serializable {

    /**
     * Read through getViewKey() each time parse runs, so setViewKey also changes the key used for
     * later pages.
     */
    protected int viewKey;

    public BaseInViewGroup_1(int viewKey) {
        this.viewKey = viewKey;
    }

    @Override
    public int getViewKey() {
        return viewKey;
    }

    @Override
    public void setViewKey(int viewKey) {
        this.viewKey = viewKey;
    }

    /**
     * 默认格式：数组在objects中，头在meta中（has_next）
     */
    @Override
    public void parse(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack, String json) {
        // A null parseKey selects the default layout. The parser's boolean result is dropped here,
        // so outcomes have to come back through mFaceCallBack.
        FaceParesManganer.parseAsJSONArrayByObject(json, getViewKey(), mLoadSetting, mFaceCallBack, null);
    }

    /**
     * 默认没有跳转，返回null；需要跳转的子类返回Intent
     */
    @Override
    public Intent hit(FaceBaseActivity_1 mContext, Object... objects) {
        return null;
    }
}
