/*
 * Base activity whose onCreate makes a SlidingMenu the whole window content. After that,
 * setContentView(int) is redirected into the menu's content layer and setBehindContentView into
 * its menu layer. Subclasses must call super.onCreate before either setter, because both use the
 * menu created there.
 */
package com.garlavik.hongbao.widgets.slidingmenu.app;

import android.os.Bundle;
import android.view.View;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.hongbao.widgets.slidingmenu.lib.SlidingMenu;

/**
 * 带侧滑菜单的首页Activity基类：窗口内容是一个 SlidingMenu，setContentView 放入内容层，setBehindContentView 放入菜单层。
 */
public class SlidingFragmentActivity extends FaceBaseActivity_1 {
    private SlidingMenu mSlidingMenu;

    @Override
    public int getViewKey() {
        return ViewKeys.MAIN_ACTIVITY_KEY;
    }

    /**
     * SlidingMenu 在这里就装入窗口，子类 onCreate 里提交的 Fragment 能找到内容层和菜单层里的容器。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
        // super.setContentView is needed here, because this class's own override would route into
        // the SlidingMenu instead of the window.
        super.setContentView(mSlidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the int overload is redirected; the other setContentView overloads still replace
        // the window content.
        mSlidingMenu.setContent(layoutResID);
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(layoutResID);
    }

    public void setBehindContentView(View view) {
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
