/*
 * Static development switch read by list loading; isGoonLoadByRunningTime answers only from the
 * flag and the activity's isOnTop.
 */
package com.garlavik.framework.develop;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.util.List;

/**
 * 开发测试开关：打开后列表在页面可见时自动连续加载下一页，默认关闭
 */
public class DevRunningTime {

    /**
     * Off by default; lists then load only on the user's scrolling.
     */
    public static boolean isSuTestM_C = false;

    /**
     * True only while the switch is on and the page is on top, so the caller chains the next page.
     */
    public static boolean isGoonLoadByRunningTime(List allData, FaceBaseActivity_1 context) {
        if (!isSuTestM_C) {
            return false;
        }
        // The list argument plays no part in the answer.
        return context.isOnTop();
    }
}
