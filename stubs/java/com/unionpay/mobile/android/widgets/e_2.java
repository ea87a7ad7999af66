// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.widgets.e, obfuscated): its
// message dialog. A plain stand-in: a dialog with a message and an OK and a cancel button.
package com.unionpay.mobile.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 银联控件的提示框 */
public class e_2 extends Dialog {

    private final TextView mMessage;
    private final Button mOk;
    private final Button mCancel;

    public e_2(Context context, byte style) {
        super(context);
        mMessage = new TextView(context);
        mOk = new Button(context);
        mOk.setText("确定");
        mCancel = new Button(context);
        mCancel.setText("取消");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mMessage);
        layout.addView(mOk);
        layout.addView(mCancel);
        setContentView(layout);
        setCancelable(false);
    }

    /** 显示等待中的提示，没有按钮 */
    public void a(String message) {
        a(null, null);
        mMessage.setText(message);
        show();
    }

    /** 设置按钮，监听为 null 的按钮不显示 */
    public void a(View.OnClickListener ok, View.OnClickListener cancel) {
        mOk.setOnClickListener(ok);
        mOk.setVisibility(ok == null ? View.GONE : View.VISIBLE);
        mCancel.setOnClickListener(cancel);
        mCancel.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
    }

    /** 显示消息 */
    public void b(String message) {
        mMessage.setText(message);
        show();
    }

    /** 关闭 */
    public void c() {
        dismiss();
    }
}
