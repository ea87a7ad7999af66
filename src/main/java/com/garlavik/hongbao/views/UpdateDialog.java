/*
 * An update prompt with a description, two checkboxes (one to skip this version, one to stop
 * future notices), and confirm and cancel buttons. Both buttons go through this class's onClick,
 * which calls the matching OnDialogClick method and then dismisses. The caller reads the checkbox
 * states through isUpdateCheck and isNoNoticeCheck. The hide methods let a caller remove checkbox
 * rows that do not apply.
 */
package com.garlavik.hongbao.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavik.hongbao.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    public interface OnDialogClick{
        void onPositiveClick();
        void onNegativeClick();
    }
    private TextView mDescriptionTv;
    private TextView updateTv;
    private CheckBox mUpdateBox;
    private Context mContext;
    private CheckBox mNoticeBox;
    /**
     * Set by setOnPositiveListener, which supplies both the positive and negative callbacks; it
     * must be set before either button is tapped.
     */
    private OnDialogClick listener;
    public UpdateDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext=context;
        initView();
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext=context;
        initView();
    }

    protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext=context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.layer_update_dialog);
        // An outside touch, and the back key unless the dialog was built with cancelable false,
        // cancels the dialog without calling either callback; only the two buttons report a
        // choice.
        setCanceledOnTouchOutside(true);
        updateTv=(TextView) findViewById(R.id.tv_update);
        mDescriptionTv=(TextView)findViewById(R.id.tv_dialog_description);
        mUpdateBox=(CheckBox)findViewById(R.id.check_update);
        mNoticeBox=(CheckBox)findViewById(R.id.check_no_notice);

        findViewById(R.id.tv_ensure).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it runs while the dialog is still showing.
        switch (v.getId()){
            case R.id.tv_cancel:
                listener.onNegativeClick();
                dismiss();
                break;
            case R.id.tv_ensure:
                listener.onPositiveClick();
                dismiss();
                break;
        }
    }

    public void setCheckBoxUpdateText(String msg){
        updateTv.setText(msg);
        updateTv.setVisibility(View.VISIBLE);
        mUpdateBox.setVisibility(View.VISIBLE);
    }
    public void setDescriptionText(String msg){
        mDescriptionTv.setText(msg);
    }

    /**
     * 是否选中了忽略更新此版本
     */
    public boolean isUpdateCheck(){
       return  mUpdateBox.isChecked();
    }

    /**
     * 是否选中了以后不再提示该更新用户更新的版本
     */
    public boolean  isNoNoticeCheck(){
        return  mNoticeBox.isChecked();
    }

    /**
     * 重置复选框的状态
     */
    public void setUpdateChecked(boolean isChecked){
        mUpdateBox.setChecked(isChecked);

    }

    /**
     * 如果没有checkbox的多余的提示信息须隐藏
     */
    public void hideUpdateTip(){
        // Looked up on each call; hides the container as one unit, while hideNoUpdateTip hides
        // only the no-notice label and its box.
        findViewById(R.id.lay_check_box).setVisibility(View.GONE);
    }

    /**
     * 对于需要更新绑定的就不能隐藏不再提示复选框
     */
    public void hideNoUpdateTip(){
        findViewById(R.id.tv_no_tip).setVisibility(View.GONE);
        findViewById(R.id.check_no_notice).setVisibility(View.GONE);
    }

    /**
     * The listener fires on each state change, including one made by setUpdateChecked when it
     * actually flips the box.
     */
    public void setUpdateCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener){
        mUpdateBox.setOnCheckedChangeListener(checkChangeListener);
     }
    public void setNoticeCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener){
        mNoticeBox.setOnCheckedChangeListener(checkChangeListener);
    }
    public void setOnPositiveListener(OnDialogClick listener){
        this.listener=listener;
    }
}
