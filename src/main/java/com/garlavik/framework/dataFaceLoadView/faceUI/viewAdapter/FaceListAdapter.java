/*
 * BaseAdapter over a list whose elements draw themselves: getView casts each element to
 * InViewGroupWithAdaper and hands it the activity, the inflater and the current itemViewKey.
 * Changes to the list show up once the adapter is notified.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.viewAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.InViewGroupWithAdaper;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.util.List;

/**
 * 列表的Adapter：持有共享的数据列表（不复制），每一项自己按itemViewKey提供View
 */
public class FaceListAdapter extends BaseAdapter {

    private FaceBaseActivity_1 mContext;
    private LayoutInflater mInflater;
    private List mList;
    private int itemViewKey;

    public FaceListAdapter(FaceBaseActivity_1 context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * item的样式key，交给每一项的getView
     */
    public void setItemViewKey(int itemViewKey) {
        this.itemViewKey = itemViewKey;
    }

    public void setList(List list) {
        mList = list;
    }

    public List getList() {
        return mList;
    }

    @Override
    public int getCount() {
        // A null list, the state before setList is called, counts as zero items.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InViewGroupWithAdaper item = (InViewGroupWithAdaper) mList.get(position);
        // The same key goes to every item, so one element type can render several styles depending
        // on the key set here.
        return item.getView(mContext, position, convertView, parent, mInflater, itemViewKey);
    }
}
