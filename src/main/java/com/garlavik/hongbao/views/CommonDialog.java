/*
 * Shows a styled dialog whose single layout holds two alternative bodies, a titled one and a
 * title-less one. The constructor's hasTitle flag makes exactly one of them visible. Callers then
 * fill it with the matching setDialogContent overload, because text sent through the other
 * overload lands in the hidden body. Both positive buttons only dismiss the dialog, and colours
 * can be changed only on the titled body.
 */
package com.garlavik.hongbao.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.hongbao.R;

/**
 * 自定义对话框
 */
public class CommonDialog extends Dialog {
	private TextView mTitleTv;
	private TextView mMessageTv;
	private TextView mPositiveTv;
	private TextView mMessageTvNoTitle;
	private TextView mPositiveTvNoTitle;
	private RelativeLayout mDialogRLayout;
	private LinearLayout mDialogLLayoutNoTitle;
	
	/**
	 * Kept so the click handlers can check isFinishing; they cast it to Activity, so the dialog
	 * must be built with an Activity context.
	 */
	private Context mContext;

	public CommonDialog(Context context, boolean hasTitle) {
		super(context, R.style.common_dialog_style);
		mContext = context;
		initView(hasTitle);
	}

	public CommonDialog(Context context) {
		super(context, R.style.common_dialog_style);
		mContext = context;
		initView(true);
	}

	public CommonDialog(Context context,int theme, boolean hasTitle) {
		super(context, theme);
		mContext = context;
		initView(hasTitle);
	}

	private void initView(boolean hasTitle) {
		setContentView(R.layout.layer_common_dialog);
		setCanceledOnTouchOutside(true);

		mTitleTv = (TextView) findViewById(R.id.tv_dialog_title);
		mMessageTv = (TextView) findViewById(R.id.tv_dialog_message);
		mPositiveTv = (TextView) findViewById(R.id.tv_dialog_positive);
		
		mDialogRLayout = (RelativeLayout) findViewById(R.id.rlayout_dialog_with_title);
		mMessageTvNoTitle = (TextView) findViewById(R.id.tv_dialog_message_no_title);
		mPositiveTvNoTitle = (TextView) findViewById(R.id.tv_dialog_positive_no_title);
		mDialogLLayoutNoTitle = (LinearLayout) findViewById(R.id.llayout_dialog_no_title);

		// Both bodies are inflated together, and GONE rather than INVISIBLE keeps the unused one
		// from taking space.
		if (hasTitle) {
			mDialogRLayout.setVisibility(View.VISIBLE);
			mDialogLLayoutNoTitle.setVisibility(View.GONE);
		} else {
			mDialogLLayoutNoTitle.setVisibility(View.VISIBLE);
			mDialogRLayout.setVisibility(View.GONE);
		}

		mPositiveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((Activity)CommonDialog.this.mContext).isFinishing()){
					dismiss();
				}
			}
		});
		mPositiveTvNoTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((Activity)CommonDialog.this.mContext).isFinishing()){
					dismiss();
				}
			}
		});
	}

	public void setDialogContent(String title, String message,String positiveValue) {
		mTitleTv.setText(title);
		mMessageTv.setText(message);
		mPositiveTv.setText(positiveValue);
	}
	
	public void setDialogContent(String message,String positiveValue) {
		mMessageTvNoTitle.setText(message);
		mPositiveTvNoTitle.setText(positiveValue);
	}
	
	/**
	 * Passing -1 for an argument leaves that view's current colour alone; for example, (-1, red,
	 * -1) recolours only the message. Only the titled body's views are affected.
	 */
	public void setDialogContentColor(int titleColor,int messageColor,int positiveColor){
		if (titleColor != -1) {
			mTitleTv.setTextColor(titleColor);
		}
		if (messageColor != -1) {
			mMessageTv.setTextColor(messageColor);
		}
		if (positiveColor != -1)
		{
		    mPositiveTv.setTextColor(positiveColor);
		}
	}
}
