/*
 * A verification-code dialog that the user can close only with its close button, since back
 * presses and outside touches are disabled. While it is shown it listens for incoming SMS through
 * SmsReceiver, and verifyArrival copies a received code into the input field. Confirm checks the
 * field and hands a non-empty code to the VerifyCompleteListener without closing the dialog.
 * disMissDialog closes it and unregisters the receiver.
 */
package com.garlavik.hongbao.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.receiver.SmsReceiver;
import com.garlavik.hongbao.util.Zhe800Util;

public class VerifyCodeDialog extends Dialog implements View.OnClickListener,SmsReceiver.OnMessageVercifyListener {
    private VerifyCodeView mCodeView;
    private SmsReceiver mSmsReceiver;
    private Activity mActivity;
    private TextView mTvConfirm;
    private EditText mEdVerifyCode;

    public interface VerifyCompleteListener{
        void onVerifyCompleted(String code);
    }
    public VerifyCodeDialog(Activity activity) {
        super(activity, R.style.dialog_style);
        mActivity=activity;
        initView();
    }

    public VerifyCodeDialog(Activity activity,int theme){
        super(activity,theme);
        mActivity=activity;
        initView();
    }
    private void initView() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.layer_verify_code_dialog);
        mTvConfirm=(TextView)findViewById(R.id.tv_ensure);
        mCodeView=(VerifyCodeView)findViewById(R.id.cv_verify_code);
        mEdVerifyCode=(EditText)findViewById(R.id.ed_verify_dialog_code);
        mTvConfirm.setOnClickListener(this);
        findViewById(R.id.tv_verify_dialog_close).setOnClickListener(this);

        mCodeView.setContext(mActivity);

    }
    //更新输入框内容
    public void updateCode(String code){
        mEdVerifyCode.setText(code);
    }
    private VerifyCompleteListener mListener;
    /**
     * Returns this so calls can chain, e.g. new
     * VerifyCodeDialog(activity).setData(d).setVerifyListener(l).show().
     */
    public VerifyCodeDialog setData(String data){
        mCodeView.setData(data);
        return this;
    }
    public VerifyCodeDialog setVerifyListener(VerifyCompleteListener listener) {
        mListener=listener;
        return this;
    }
    @Override
    public void show(){
        super.show();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is created once and reused across shows; it calls back into verifyArrival.
        if(mSmsReceiver == null){
            mSmsReceiver = new SmsReceiver();
            mSmsReceiver.setMessageVercifyListener(this);
        }
        // Registered on every show. disMissDialog is the only place that unregisters it, so each
        // show needs a matching disMissDialog.
        mActivity.registerReceiver(mSmsReceiver, filter);
    }
    /**
     * 消失
     */
    public void disMissDialog(){
        // Does nothing when the activity is finishing or the dialog is not showing, so a second
        // call does not unregister the receiver again.
        if (!mActivity.isFinishing() && isShowing()){
            dismiss();
            if(mSmsReceiver != null){
                mActivity.unregisterReceiver(mSmsReceiver);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ensure:
                String code = mEdVerifyCode.getText().toString();
                // Confirm never dismisses; the caller closes the dialog after handling the code.
                // An empty field shows a toast, and with no listener set a non-empty code is
                // ignored.
                if (StringUtil.isEmpty(code))
                    Zhe800Util.showToast(mActivity, "验证码不能为空");
                else if(mListener!=null){
                    mListener.onVerifyCompleted(code);
                }
                break;
            case R.id.tv_verify_dialog_close:
                disMissDialog();
                break;

        }
    }

    @Override
    public void verifyArrival(String code) {
        // A null code leaves the field as it is; updateCode sets the text with no such check.
        if(code!=null){
            mEdVerifyCode.setText(code);
        }

    }
}
