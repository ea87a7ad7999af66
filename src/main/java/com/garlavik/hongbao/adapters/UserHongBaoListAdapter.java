/*
 * Binds each HongBao in the adapter's list to a reused row that shows its value, its use or expiry
 * state, and its start and end times. Rows follow the view-holder pattern: a holder is made once
 * per inflated row, stored as the row's tag, and fetched again when Android passes the row back
 * for reuse.
 */
package com.garlavik.hongbao.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavik.hongbao.R;
import com.garlavik.hongbao.beans.HongBao;
import com.garlavik.hongbao.util.DateUtil;

public class UserHongBaoListAdapter extends AbstractListAdapter<HongBao> {
    public UserHongBaoListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final HongBao hongbao = mList.get(position);
        // A null convertView means no row is free to reuse, so a new row is inflated and its
        // holder is stored as its tag. Otherwise the holder saved earlier is taken back from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layer_hongbao_list_item, null);
            viewHolder.mStartTimeTv = (TextView) convertView.findViewById(R.id.tv_hongbao_startime);
            viewHolder.mEndTimeTv = (TextView) convertView.findViewById(R.id.tv_hongbao_endtime);
            viewHolder.mValueTv = (TextView) convertView.findViewById(R.id.tv_hongbao_value);
            viewHolder.mStateTv = (TextView) convertView.findViewById(R.id.tv_hongbao_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mValueTv.setText("+" + hongbao.price);
        // The state text is cleared first because a reused row would otherwise keep the label of
        // the packet it showed before. Expiry is checked after use, so when both flags are "1" the
        // row shows the expired label.
        viewHolder.mStateTv.setText("");
        if ("1".equals(hongbao.useFlag)) {
            viewHolder.mStateTv.setText("已使用");  // 是否使用
        }
        if ("1".equals(hongbao.overFlag)) {
            viewHolder.mStateTv.setText("已过期");  // 是否过期
        }
        viewHolder.mStartTimeTv.setText(DateUtil.getHongBaoTimeValue(hongbao.createTime, 0));
        viewHolder.mEndTimeTv.setText(DateUtil.getHongBaoTimeValue(hongbao.endTime, 1));
        return convertView;
    }

    class ViewHolder {
        TextView mStartTimeTv;  // 开始的时间
        TextView mEndTimeTv;  // 结束时间
        TextView mValueTv;
        TextView mStateTv;

    }
}
