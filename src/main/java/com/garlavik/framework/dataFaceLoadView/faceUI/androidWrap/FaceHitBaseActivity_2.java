/*
 * Activity base that remembers where an outside launch came from. After the parent onCreate it
 * reads the Peripheryable extra from the launching Intent, and getSourceType() reports that source
 * as a string.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap;

import android.os.Bundle;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.Peripheryable;

import java.io.Serializable;

/**
 * 可由外部（通知栏推送、widget）点击进入的Activity：记下Intent中periphery_from带来的来源
 */
public abstract class FaceHitBaseActivity_2 extends FaceBaseActivity_1 {

    /**
     * 外部来源，普通打开时为null
     */
    protected Peripheryable mPeriphery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable from = getIntent().getSerializableExtra(Peripheryable.KeyName);
        // instanceof is false for a missing extra and for one of another type, so mPeriphery stays
        // null in both cases.
        if (from instanceof Peripheryable) {
            mPeriphery = (Peripheryable) from;
        }
    }

    /**
     * 来源类型：Peripheryable.KeyPush / KeyWidget，普通打开时为null
     */
    @Override
    public String getSourceType() {
        return mPeriphery == null ? null : String.valueOf(mPeriphery.getFrom());
    }
}
