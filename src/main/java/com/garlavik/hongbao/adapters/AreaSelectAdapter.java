/*
 * Builds each area row as a plain TextView in code and reuses convertView when the list recycles a
 * row. The highlight compares each row's id with the id given to setAddressId.
 */
package com.garlavik.hongbao.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garlavik.hongbao.beans.ReceiveAddress;

/**
 * 省/市/区选择列表：每行显示地区名，当前选中的地区(setAddressId)用红色标出。
 */
public class AreaSelectAdapter extends AbstractListAdapter<ReceiveAddress> {
    private String mAddressId;

    public AreaSelectAdapter(Activity activity) {
        super(activity);
    }

    public void setAddressId(String addressId) {
        mAddressId = addressId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameTv = (TextView) convertView;
        if (nameTv == null) {
            // Sizes are in dp, scaled by screen density, so a row is 44 dp tall, e.g. 88 px at
            // density 2.0.
            float density = mContext.getResources().getDisplayMetrics().density;
            nameTv = new TextView(mContext);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            nameTv.setGravity(Gravity.CENTER_VERTICAL);
            nameTv.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
            nameTv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        }
        ReceiveAddress address = mList.get(position);
        nameTv.setText(address.name);
        // 选中的地区红色显示
        nameTv.setTextColor(address.id.equals(mAddressId) ? Color.parseColor("#ff4e4e") : Color.parseColor("#333333"));
        return nameTv;
    }
}
