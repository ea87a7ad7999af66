/*
 * Builds a title, message and single-button alert entirely in code. Builder collects the texts,
 * the cancel flag and one listener. create assembles a vertical LinearLayout with a rounded white
 * background inside a dialog window whose own background is cleared. Each create call returns a
 * new dialog, so one builder can make several. Nothing appears until the caller calls show().
 */
package com.garlavik.hongbao.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义提示框：标题、内容和一个确认按钮，由 Builder 构建。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        /**
         * Defaults to true, so the back key closes the dialog unless setCancelable(false) is used.
         */
        private boolean mCancelable = true;
        private String mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        private int dip(int value) {
            // Adds 0.5 before truncating to round to the nearest pixel: 6 dp at density 2.75 is
            // 16.5, plus 0.5 gives 17.
            return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }

        /**
         * 点击确认按钮先回调监听，再关闭对话框。
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext);
            // Window features must be requested before any content is set, so this is the first
            // call on the new dialog; called later, the platform throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dip(6));
            root.setBackground(background);

            TextView titleTv = new TextView(mContext);
            // Without setTitle the view still keeps its padding, leaving an 18 dp gap above the
            // message.
            titleTv.setText(mTitle);
            titleTv.setTextColor(Color.parseColor("#333333"));
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setPadding(dip(16), dip(18), dip(16), 0);
            root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView messageTv = new TextView(mContext);
            messageTv.setText(mMessage);
            messageTv.setTextColor(Color.parseColor("#666666"));
            messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageTv.setGravity(Gravity.CENTER);
            messageTv.setPadding(dip(16), dip(14), dip(16), dip(18));
            root.addView(messageTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View divider = new View(mContext);
            divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
            // Height is 1 raw pixel, not dp, so the divider stays a hairline on every density.
            root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            TextView positiveTv = new TextView(mContext);
            positiveTv.setText(mPositiveText);
            positiveTv.setTextColor(Color.parseColor("#ff4e4e"));
            positiveTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            positiveTv.setGravity(Gravity.CENTER);
            positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPositiveListener != null) {
                        // The listener receives this dialog and BUTTON_POSITIVE; with no listener,
                        // a tap only closes the dialog.
                        mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            root.addView(positiveTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(46)));

            // The root is 280 dp wide, e.g. 560 px at density 2.0, and wraps its height.
            dialog.setContentView(root, new ViewGroup.LayoutParams(dip(280), ViewGroup.LayoutParams.WRAP_CONTENT));
            // Clears the default window background so the GradientDrawable's rounded corners show
            // instead of a rectangular frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
