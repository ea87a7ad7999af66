/*
 * Supplies item views for an adapter; getView follows the adapter's signature and adds the
 * activity, an inflater, an item key and varargs view parameters.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 给adapter提供item View的套壳
 */
public interface InViewGroupWithAdaper<ViewParams >  {
    View getView(Activity act, int position, View convertView, ViewGroup parent , LayoutInflater layoutInflater , int viewItemKey,  ViewParams... viewParams);
}
