package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

import android.content.Intent;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

/**
 * 点击后实现动作的元素
 */
public interface Hitable{
    /** 根据传入的内容决定动作，返回跳转用的Intent
     */
    public Intent hit(FaceBaseActivity_1 activity, Object... objects);
}
