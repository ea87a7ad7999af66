/*
 * Builds a result dialog with a title, up to three text lines, an optional checkbox and optional
 * ensure and cancel buttons. Callers fill it with setDialogText and setThirdDialogText, then
 * register one OnDialogClick that handles both buttons. Each button calls its listener method and
 * then dismisses the dialog. The setters rely on views that only the one-argument constructor
 * creates through initView.
 */
package com.garlavik.hongbao.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavik.hongbao.R;

/**
 * 自定义对话框
 */
public class IntegralResultDialog extends Dialog {
	public TextView mCancelTv;
	public TextView mTitleTv;
	public TextView mFirstTv;
	public TextView mSecondTv;
	public TextView mThirdTv;
	public TextView mEnsureTv;

	private Context mContext;
	private CheckBox mCheckBox;
	private String mInvitationCode;
	
	public IntegralResultDialog(Context context, int theme) {
		super(context, theme);
	}

	protected IntegralResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public IntegralResultDialog(Context context) {
		super(context, R.style.dialog_style);
		mContext = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.layer_integral_result_dialog);

		mTitleTv = (TextView) findViewById(R.id.tv_dialog_title);
		mFirstTv = (TextView) findViewById(R.id.tv_first_line);
		mSecondTv = (TextView) findViewById(R.id.tv_second_line);
		mThirdTv = (TextView) findViewById(R.id.tv_third_line);
		mCheckBox = (CheckBox) findViewById(R.id.cb_check_box);
		mCancelTv = (TextView) findViewById(R.id.tv_cancel);
		mEnsureTv = (TextView) findViewById(R.id.tv_ensure);
		// setFlags replaces all paint flags with the underline alone, so anti-aliasing has to be
		// turned back on afterwards.
		mThirdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mThirdTv.getPaint().setAntiAlias(true);
	}
	
	public void setThirdDialogText(String third) {
		mThirdTv.setText(third);
	}
	
	public void setInvitationCode(String code) {
		this.mInvitationCode = code;
	}
	
	/**
	 * A null or empty ensureText or cancelText hides that button's whole row, and an empty second
	 * line is hidden too; for example, "" for cancelText leaves a single ensure button.
	 */
	public void setDialogText(String title,String first,String second,String ensureText,String cancelText) {
		mTitleTv.setText(title);
		mFirstTv.setText(first);
		setBtnVisible(ensureText, cancelText);
		if (TextUtils.isEmpty(second)) {
			mSecondTv.setVisibility(View.GONE);
		}else {
			mSecondTv.setText(second);
			mSecondTv.setVisibility(View.VISIBLE);
		}
    }
	
	private void setBtnVisible(String sure,String cancel){
		if (TextUtils.isEmpty(sure)) {
			findViewById(R.id.rlayout_ensure).setVisibility(View.GONE);
		}else {
			findViewById(R.id.rlayout_ensure).setVisibility(View.VISIBLE);
			mEnsureTv.setText(sure);
		}
		
		if (TextUtils.isEmpty(cancel)) {
			findViewById(R.id.rlayout_cancel).setVisibility(View.GONE);
		}else {
			findViewById(R.id.rlayout_cancel).setVisibility(View.VISIBLE);
			mCancelTv.setText(cancel);
		}
	}
	
	public void setCheckChangeListener(CompoundButton.OnCheckedChangeListener listener){
		// This call makes the checkbox visible, and the listener then fires on each change of its
		// checked state.
		mCheckBox.setVisibility(View.VISIBLE);
		mCheckBox.setOnCheckedChangeListener(listener);
	}
	
	public interface OnDialogClick {
		public void onPositiveClick();
		public void onNegativeClick();
	}
	
	/**
	 * Sets both buttons at once. The listener must be non-null, and the dialog closes after either
	 * callback returns.
	 */
	public void setOnPositiveListener(final OnDialogClick listener) {
		mEnsureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPositiveClick();
				dismiss();
			}
		});
		
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNegativeClick();
				dismiss();
			}
		});
	}
}
