/*
 * Base for simple list adapters: it holds the activity used to build rows and the list passed to
 * setList, and subclasses supply getView and read rows from mList.
 */
package com.garlavik.hongbao.adapters;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有 Activity 和数据列表，子类只需实现 getView；列表为空(null)时条数为 0。
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {
    protected Activity mContext;
    protected List<T> mList;

    public AbstractListAdapter(Activity context) {
        mContext = context;
    }

    /**
     * The list reference is stored, not copied; the view redraws only after notifyDataSetChanged.
     */
    public void setList(List<T> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
