/*
 * Base fragment that stores its host as a FaceBaseActivity_1 on attach and keeps an on-top flag in
 * step with its own resume and pause. Subclasses supply the view, the view key and setOnTop, and
 * they may expose listeners for page loading, address changes and payment results. The onFragment
 * methods let a host drive resume and pause by hand, while stop and destroy only log.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceViewKeyable;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.IsOnTop;
import com.garlavik.framework.develop.Su;
import com.garlavik.hongbao.commDomain.AddressInfo_3;

/**
 * 基础Fragment，整合 ViewKey 与 onTop 状态
 */
public abstract class FaceBaseFragment extends Fragment implements  IsOnTop, FaceViewKeyable {
    /**
     * This is set in onAttach and stays null until then.
     */
    public FaceBaseActivity_1 mBaseActivity;

    protected boolean isOnTop;

    //viewKey整合
    protected int viewKey;

    public OnLoadNewPage mLoadNewWebViewListener;
    /**
     * 支付结果回调
     */
    public PayRespondListener mPayRespondListener;


    public interface PayRespondListener {
        boolean payRespond(boolean success);
    }


    @Override
    public void setViewKey(int viewKey) {
        this.viewKey = viewKey;
    }

    public abstract int getViewKey();

    @Override
    public boolean isOnTop() {
        return isOnTop;
    }

    /**
     * This is abstract, so isOnTop changes only if the subclass writes the isOnTop field. onResume
     * calls it with true and onPause calls it with false.
     */
    public abstract void setOnTop(boolean onTop);


    public interface OnAddressChangeListener{
        void OnAddressSelect(AddressInfo_3 addressInfo_3, int type);
        void OnAddressNewOperate();
        void OnAddressUpdateOperate(boolean isAddressNew);
        void OnAddressManage();
    }

    public interface OnLoadNewPage {
        void loadNewWebView(String url);
        void loadAddressPage(String url);
    }

    /**
     * Calls this class's onResume directly, which also sets the on-top flag to true through
     * setOnTop.
     */
    public void onFragmentResume() {
        onResume();
    }

    public void onFragmentPause() {
        onPause();
    }

    public void onFragmentStop() {
        Su.log("Fragment onStop ");
    }

    public void onFragmentDestroy() {
        Su.log("Fragment onDestroy ");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not extend FaceBaseActivity_1, so
        // this fragment can only attach to such activities.
        mBaseActivity = (FaceBaseActivity_1) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        setOnTop(true);
    }

    //onResume与onPause几乎是配对的，为了以防万一，在onResume与onPause中加一个onTop的开关
    @Override
    public void onPause() {
        super.onPause();
        setOnTop(false);
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
