/*
 * Contract for handling a tap on a list item; it receives the activity, the tapped view, its
 * position and the group's item list.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

import android.view.View;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.util.List;

public interface AdapterViewOnItemClickListener {
    public void OnItemClickListener(FaceBaseActivity_1 activity, View v, int position, List groupItemList);
}
