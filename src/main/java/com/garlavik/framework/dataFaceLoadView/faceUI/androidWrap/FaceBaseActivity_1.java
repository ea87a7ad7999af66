/*
 * Base activity that records a view key at creation, tracks whether it is in the foreground, and
 * supplies a main-thread Handler on first request. onResume sets isOnTop to true and onPause sets
 * it to false, and each also reports to StatService. The custom Analytics calls run only while
 * enableAutoAnalysis is true.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.tencent.stat.StatService;
import com.garlavik.framework.analytics.Analytics;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceViewKeyable;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.IsOnTop;
import com.garlavik.hongbao.util.Zhe800Util;

/**
 * 【基础的Activity】包含了view的key， enable
 * ToDo：可以加吐司等非主要功能还可以再抽出来一部分只加 必要但非main的内容
 */
public abstract class FaceBaseActivity_1 extends FragmentActivity implements HandlerWrap, IsOnTop, FaceViewKeyable {
    /**
     * getHandler creates this on the main looper the first time it is needed. setHandler can
     * replace it, and setting it to null makes the next getHandler build a new one.
     */
    private Handler mHandler;
    /**
     * This starts true, but onCreate clears it. Analytics.onResume and onPause therefore run only
     * if a subclass sets it back to true after super.onCreate.
     */
    private boolean enableAutoAnalysis = true;   //默认开启自动的统计，就在onPause与onResume中加入统计记录
    protected int viewKey;

    protected boolean isOnTop;

    @Override
    public void setViewKey(int viewKey) {
        this.viewKey = viewKey;
    }

    @Override
    public abstract int getViewKey();

    @Override
    public boolean isOnTop() {
        return isOnTop;
    }

    @Override
    public void setOnTop(boolean isOnTop) {
        this.isOnTop = isOnTop;
    }

    @Override
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper());
        }
        return mHandler;
    }

    @Override
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void setEnableAutoAnalysis(boolean enableAutoAnalysis) {
        this.enableAutoAnalysis = enableAutoAnalysis;
    }

    @Deprecated
    public String getSourceTypeId() {
        return null;
    }

    @Deprecated
    public String getSourceType() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the key from the abstract getViewKey into the viewKey field once, at creation.
        setViewKey(getViewKey());

        //进行跟新Activity初始化的时候，所有共同的东西都可以加到这里
        Zhe800Util.initAnalytics();//初始化自定义统计
        //关闭自动统计
        setEnableAutoAnalysis(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //触达统计
        if (enableAutoAnalysis) {
            //自定义统计
            Analytics.onResume(this);
        }
        // The flag stays true from here until onPause, so it shows whether this activity is in the
        // foreground.
        setOnTop(true);
        //腾讯统计
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (enableAutoAnalysis) {
            Analytics.onPause(this);
        }
        setOnTop(false);
        //腾讯统计
        StatService.onPause(this);
    }
}
