/*
 * Collects a phone number, a verification code and a new password entered twice, checks them
 * locally, and posts them to the password-reset URL through Session2.modifyPassword. The phone
 * field lives inside the CommonVerifyCode view, which receives this activity through setContext in
 * initView. Each of the three local fields has a clear view that empties it. An EditTextWatcher
 * shows that view only while its field holds non-blank text. On success the screen shows the
 * returned message and closes; on failure or timeout it stays open with the submit button
 * re-enabled.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonVerifyCode;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class UserRePwdActivity extends SwipeBackActivity implements View.OnClickListener {
    private Button mSubmitBtn;
    private CommonVerifyCode mCommonVerifyCode;
    private EditText mVerifyCode;
    private EditText mUserNewPwd;
    private EditText mUserSurePwd;
    private TextView mTvVerifyCancel;
    private TextView mTvPwdCancel;
    private TextView mTvConfirmPwdCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_re_pwd);

        TitleViewForHB mTitleView = new TitleViewForHB(UserRePwdActivity.this);
        mTitleView.setTitle("忘记密码", getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
        ((ViewGroup) findViewById(R.id.user_repwd_title_lin)).addView(mTitleView);
        mTitleView.setLeftViewShow();
        initView();
    }

    private void initView() {
        mVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
        mUserNewPwd = (EditText) findViewById(R.id.edit_passowrd);
        mUserSurePwd = (EditText) findViewById(R.id.edit_password_confirm);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mCommonVerifyCode = (CommonVerifyCode) findViewById(R.id.common_verify_code);
        // modifyUserPwd later reads the phone number from this view's own edit field.
        mCommonVerifyCode.setContext(this);

        mSubmitBtn.setOnClickListener(this);

        mTvVerifyCancel = (TextView) findViewById(R.id.tv_verify_code_cancel_press);
        mTvPwdCancel = (TextView) findViewById(R.id.tv_edit_password_cancel_press);
        mTvConfirmPwdCancel = (TextView) findViewById(R.id.tv_password_confirm_cancel_press);

        mTvVerifyCancel.setOnClickListener(this);
        mTvPwdCancel.setOnClickListener(this);
        mTvConfirmPwdCancel.setOnClickListener(this);

        // Each watcher pairs one field with its clear view and sets that view's starting
        // visibility when it is constructed.
        mVerifyCode.addTextChangedListener(new EditTextWatcher(mVerifyCode, mTvVerifyCancel));
        mUserNewPwd.addTextChangedListener(new EditTextWatcher(mUserNewPwd, mTvPwdCancel));
        mUserSurePwd.addTextChangedListener(new EditTextWatcher(mUserSurePwd, mTvConfirmPwdCancel));
    }

    @Override
    public void onClick(View view) {
        if (view == mSubmitBtn) {
            modifyUserPwd();
        } else if (view == mTvVerifyCancel) {
            // Setting empty text fires the field's watcher, which then hides the clear view.
            mVerifyCode.setText("");
        } else if (view == mTvPwdCancel) {
            mUserNewPwd.setText("");
        } else if (view == mTvConfirmPwdCancel) {
            mUserSurePwd.setText("");
        }
    }

    private void modifyUserPwd() {
        // All four values are trimmed, so a password with leading or trailing spaces is checked
        // and sent without them.
        final String phone = mCommonVerifyCode.getPhoneNumEdit().getText().toString().trim();
        final String verifyCode = mVerifyCode.getText().toString().trim();
        final String pwd = mUserNewPwd.getText().toString().trim();
        final String confirm_pwd = mUserSurePwd.getText().toString().trim();

        if (!invalidate(phone, pwd, confirm_pwd, verifyCode)) {
            return;
        }

        // When offline only a toast is shown, and no dialog or request starts.
        if (!SuNetEvn.getInstance().isHasNet()) {
            Zhe800Util.showToast(UserRePwdActivity.this, getString(R.string.app_net_crabs));
        } else {
            final ProgressDialog pd = new ProgressDialog(UserRePwdActivity.this);
            pd.setMessage("正在修改密码.....");
            pd.show();
            // Submit stays disabled until one of the callbacks re-enables it, so the request
            // cannot be sent twice at once.
            mSubmitBtn.setEnabled(false);
            HttpRequester requester = new HttpRequester();
            Map<String, Object> params = new HashMap<>();
            params.put("phone_number", phone);
            params.put("phone_confirmation", verifyCode);
            params.put("password", pwd);
            // Both password copies are sent, after the local checks have required them to match.
            params.put("password_confirmation", confirm_pwd);
            requester.setParams(params);

            Session2.modifyPassword(Tao800API.getNetwork().PASSPORT_RESET_PASSWORD_HTTPS, requester, new Session2.IModifyPassword() {
                @Override
                public void modifySuccess(String msg) {
                    // The dialog is dismissed only while the activity is not already finishing.
                    if (!isFinishing()) {
                        pd.dismiss();
                    }
                    mSubmitBtn.setEnabled(true);
                    Zhe800Util.showToast(UserRePwdActivity.this, msg);
                    // Only success closes the screen; failure and timeout keep it open for another
                    // try.
                    finish();
                }

                @Override
                public void modifyFail(String msg) {
                    if (!isFinishing()) {
                        pd.dismiss();
                    }

                    mSubmitBtn.setEnabled(true);
                    Zhe800Util.showToast(UserRePwdActivity.this, msg);
                }

                @Override
                public void connectTimeout() {
                    if (!isFinishing()) {
                        pd.dismiss();
                    }

                    mSubmitBtn.setEnabled(true);
                    Zhe800Util.showToast(UserRePwdActivity.this, getString(R.string.login_net_error));
                }
            });
        }
    }

    /**
     * 校验是否满足修改密码条件
     *
     * @param phone
     * @param pwd
     * @param surePwd
     * @param verifyCode
     * @return
     */
    private boolean invalidate(String phone, String pwd, String surePwd, String verifyCode) {
        // The checks run in order and the first failure chooses the toast. For example, an
        // 11-digit phone, password "abc123" and confirmation "abc124" fail at the mismatch, before
        // the verification code is checked.
        boolean flag = false;
        String tip = "";
        if (phone.length() == 0) {
            tip = "手机号填写错误";
        } else if (phone.length() < 11) {
            tip = "手机号填写错误";
        } else if (phone.length() < 11) {
            tip = "您的手机号少于11位";
        } else if (pwd.length() == 0) {
            tip = "请填写密码";
        } else if (pwd.length() < 6) {
            tip = "密码至少为6个字符!";
        } else if (surePwd.length() == 0 || !surePwd.equals(pwd)) {
            tip = "您两次填写的密码不一致";
        } else if (verifyCode.length() == 0) {
            tip = "请输入验证码";
        } else {
            flag = true;
        }
        if (!flag) {
            Zhe800Util.showToast(this, tip);
        }
        return flag;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Started without requesting a result.
     */
    public static void invoke(Activity context) {
        Intent intent = new Intent(context, UserRePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getViewKey() {
        return 0;
    }

    /**
     * Binds one input field to the view that clears it, keeping that view visible only while the
     * field has non-blank text.
     */
    class EditTextWatcher implements TextWatcher {
        private EditText mWatcherEditText;
        private View mClearView;

        public EditTextWatcher(EditText watcherEditText, View clearView) {
            mWatcherEditText = watcherEditText;
            mClearView = clearView;
            init();
        }

        private void init() {
            // A null field is skipped. Otherwise the clear view is shown at construction only if
            // the field already holds non-blank text.
            if (mWatcherEditText != null && !StringUtil.isEmpty(mWatcherEditText.getText().toString().trim())) {
                mClearView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty, so a field holding only spaces hides its clear
            // view.
            if (StringUtil.isEmpty(mWatcherEditText.getText().toString().trim())) {
                mClearView.setVisibility(View.GONE);
            } else {
                mClearView.setVisibility(View.VISIBLE);
            }
        }
    }
}
