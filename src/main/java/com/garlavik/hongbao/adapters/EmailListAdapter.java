/*
 * Fills a suggestion list under the username field: each row joins the typed prefix from
 * setContent with one mList entry, and a tap passes the row's full text to the OnEmailListener.
 * Rows are bare TextViews built in code and reused through convertView.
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

/**
 * 登录时的邮箱联想列表：每行是"已输入的内容(以@结尾) + 邮箱域名"，点击后回调选中的完整邮箱。
 */
public class EmailListAdapter extends AbstractListAdapter<String> {

    public interface OnEmailListener {
        void showEmailChoose(String content);
    }

    /**
     * Starts as "" so rows show just the list entries before setContent is first called.
     */
    private String mContent = "";
    private OnEmailListener mOnEmailListener;

    public EmailListAdapter(Activity activity) {
        super(activity);
    }

    public void setEmailOnClickListener(OnEmailListener listener) {
        mOnEmailListener = listener;
    }

    /**
     * 用户名输入框当前的内容，例如 "abc@"。
     */
    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView emailTv = (TextView) convertView;
        if (emailTv == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            emailTv = new TextView(mContext);
            emailTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            emailTv.setTextColor(Color.parseColor("#333333"));
            emailTv.setGravity(Gravity.CENTER_VERTICAL);
            emailTv.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            emailTv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
            // Attached once when the view is created, and it reads the text of the tapped view, so
            // a recycled row reports whatever it currently shows; with no listener set, taps do
            // nothing.
            emailTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEmailListener != null) {
                        mOnEmailListener.showEmailChoose(((TextView) v).getText().toString());
                    }
                }
            });
        }
        // Plain concatenation with nothing inserted between prefix and entry, so the prefix must
        // already end with "@".
        emailTv.setText(mContent + mList.get(position));
        return emailTv;
    }
}
