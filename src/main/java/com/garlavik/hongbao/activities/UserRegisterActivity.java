/*
 * Runs the phone-number registration screen: it reads the phone number from a CommonVerifyCode
 * widget plus a verification code, password, confirmation and an agreement checkbox, validates
 * them locally, then submits them through Session2.doRegister. The register button, or the Enter
 * key on the checked agreement box, starts register(), which runs invalidate(), checks
 * connectivity, shows a progress dialog and disables the button until one of the three callbacks
 * re-enables it. A shared EditTextWatcher shows or hides each field's clear button as its text
 * changes. On success the activity finishes with result code 1, and the title-bar "登录" action
 * finishes with result code 116.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Settings;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonVerifyCode;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText mVerifyCode, mUserPwd, mUserConfirmPwd;
    /**
     * Each TextView works as a clear button for the matching EditText. The EditTextWatcher
     * attached in setListeners toggles its visibility.
     */
    private TextView mTvVerifyCancel, mTvPwdCancel, mTvPwdConfirmCancel;
    private CheckBox mProtocolBox;
    private CommonVerifyCode mCommonVerifyCode;
    private Button mBtnRegister;

    /**
     * Created on the first submission only and reused on later ones, so every callback can dismiss
     * the same dialog.
     */
    private ProgressDialog mDialog;

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_regist);
        TitleViewForHB mTitleView = new TitleViewForHB(this);
        mTitleView.setTitle("注册",
                getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
        ((ViewGroup) findViewById(R.id.user_regist_title_lin)).addView(mTitleView);
        mTitleView.setLeftViewShow();
        // The right title action opens the login screen, then finishes this one with result code
        // 116 so the caller started through invoke() gets that code.
        mTitleView.setRightViewShow("登录", getResources().getColor(R.color.deep_gray), -1,
                getResources().getDimension(R.dimen.titile_bar_right_text_size), new Runnable() {
                    @Override
                    public void run() {
                        UserLoginActivity.invoke(UserRegisterActivity.this);
                        // 取消掉注册页面
                        setResult(116);
                        finish();
                    }
                });
        initView();
    }

    private void initView() {
        mVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
        mUserPwd = (EditText) findViewById(R.id.edit_password);
        mUserConfirmPwd = (EditText) findViewById(R.id.edit_password_confirm);
        mProtocolBox = (CheckBox) findViewById(R.id.ckb_protocol);
        mBtnRegister = (Button) findViewById(R.id.btn_regist);
        mCommonVerifyCode = (CommonVerifyCode) findViewById(R.id.common_verify_code);
        // The verify-code widget gets its Context before any listener can use it.
        mCommonVerifyCode.setContext(this);

        mTvVerifyCancel = (TextView) findViewById(R.id.tv_verify_code_cancel_press);
        mTvPwdCancel = (TextView) findViewById(R.id.tv_register_pwd_cancel_press);
        mTvPwdConfirmCancel = (TextView) findViewById(R.id.tv_register_pwd_confirm_cancel_press);

        // Listeners are attached only after every view field above is assigned, because they
        // capture those fields.
        setListeners();
    }

    private void setListeners() {
        mBtnRegister.setOnClickListener(this);
        findViewById(R.id.tv_registration_agreement).setOnClickListener(this);
        mProtocolBox.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Enter submits only when the agreement box is already checked and on key-up, so
                // one press fires once. Returning true consumes the event; any other key falls
                // through to default handling.
                if (mProtocolBox.isChecked() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    checkPromoCode();
                    flag = true;
                }
                return flag;
            }
        });

        mTvVerifyCancel.setOnClickListener(this);
        mTvPwdCancel.setOnClickListener(this);
        mTvPwdConfirmCancel.setOnClickListener(this);

        // Each field gets its own watcher instance, bound to its own clear button.
        mVerifyCode.addTextChangedListener(new EditTextWatcher(mVerifyCode, mTvVerifyCancel));
        mUserPwd.addTextChangedListener(new EditTextWatcher(mUserPwd, mTvPwdCancel));
        mUserConfirmPwd.addTextChangedListener(new EditTextWatcher(mUserConfirmPwd, mTvPwdConfirmCancel));

    }

    @Override
    public void onClick(View view) {
        // One listener serves five views, dispatched by view id; the three clear buttons only
        // empty their own field.
        if (view.getId() == R.id.btn_regist) {                              //注册监听
            checkPromoCode();

        } else if (view.getId() == R.id.tv_registration_agreement) {       //注册协议监听
            goRegistrationWeb();

        } else if (view.getId() == R.id.tv_verify_code_cancel_press) {     //清除验证码输入框
            mVerifyCode.setText("");

        } else if (view.getId() == R.id.tv_register_pwd_cancel_press) {    //清除密码输入框
            mUserPwd.setText("");

        } else if (view.getId() == R.id.tv_register_pwd_confirm_cancel_press) {    //清除确认密码输入框
            mUserConfirmPwd.setText("");
        }
    }

    private void goRegistrationWeb() {
        CommonWebViewActivity.invoke(UserRegisterActivity.this, getString(R.string.regist_protocol));
    }


    /**
     * 提交注册
     */
    private void checkPromoCode() {
        // Only delegates to register(), which does the validation and the request.
        register();
    }

    private void register() {
        // All four inputs are trimmed, so surrounding spaces never count toward the length checks
        // in invalidate().
        final String phoneNumber = mCommonVerifyCode.getPhoneNumEdit().getText().toString().trim();
        final String verificatonCode = mVerifyCode.getText().toString().trim();
        final String password = mUserPwd.getText().toString().trim();
        final String passwordConfirmation = mUserConfirmPwd.getText().toString().trim();

        if (invalidate(phoneNumber, password, passwordConfirmation, verificatonCode)) {
            // With no network a toast is shown and no dialog, button change or request happens.
            if (!SuNetEvn.getInstance().isHasNet()) {
                Zhe800Util.showToast(UserRegisterActivity.this, getString(R.string.app_net_crabs));
            } else {
                initRegisterDialog();
                // The button stays disabled while the request is in flight to block repeat
                // submissions. Every callback below re-enables it.
                mBtnRegister.setEnabled(false);
                HttpRequester requester = new HttpRequester();
                Map<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("phone_number", phoneNumber);
                paramMap.put("phone_confirmation", verificatonCode);
                paramMap.put("password", password);
                paramMap.put("password_confirmation", passwordConfirmation);
                // The agreement and auto-login flags are always sent as true; the checkbox was
                // already enforced by invalidate().
                paramMap.put("agreement", "true");
                paramMap.put("domain", FaceHttpParamBuilder.DOMAIN);
                paramMap.put("auto_login", "true");
                requester.setParams(paramMap);
                Session2.doRegister(Tao800API.getNetwork().PASSPORT_REGISTER_URL_HTTPS, requester,
                        new Session2.IBaseCallBack() {
                            // mDialog is non-null here because initRegisterDialog() ran before the
                            // request was sent.
                            public void onSuccess(String msg) {
                                mBtnRegister.setEnabled(true);
                                // The dismiss is skipped once the activity is finishing.
                                if (!UserRegisterActivity.this.isFinishing()) {
                                    mDialog.dismiss();
                                }
                                Zhe800Util.showToast(UserRegisterActivity.this, "恭喜您,注册成功!");
                                // Result code 1 is what the launching activity receives on
                                // success.
                                setResult(1);
                                finish();
                            }

                            public void onFail(String error) {
                                if (!UserRegisterActivity.this.isFinishing()) {
                                    mDialog.dismiss();
                                }
                                mBtnRegister.setEnabled(true);
                                Zhe800Util.showToast(UserRegisterActivity.this, error);
                            }

                            @Override
                            public void connectTimeout() {
                                // Timeout is handled like a failure but shows a fixed
                                // network-error string instead of the server message.
                                if (!UserRegisterActivity.this.isFinishing()) {
                                    mDialog.dismiss();
                                }
                                mBtnRegister.setEnabled(true);
                                Zhe800Util.showToast(UserRegisterActivity.this, R.string.login_net_error);
                            }

                        });
            }
        }
    }

    private void initRegisterDialog() {
        if (null == mDialog) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.register_tip));
            // The dialog is cancelable, so back can close it while the request continues. The
            // button stays disabled until a callback arrives.
            mDialog.setCancelable(true);
        }
        mDialog.show();
    }

    /**
     * 添加注册积分
     */
    private void addIntegration(String invitationCode) {
        // 注册积分
        ParamBuilder param = new ParamBuilder();
        param.append("format", "json");
        param.append("product", "hongbao");
        param.append("platform", "android");
        // When no city is set, city id "1" is sent.
        param.append("cityid", Settings.city != null ? Settings.city.id : "1");
        param.append("trackid", AppConfig.PARTNER_ID);
        // The inviter id comes from decoding the invitation code. An undecodable code sends an
        // empty string.
        param.append("inviter_uid", getInviteUserId(invitationCode));
        param.append("invitee_uid", Session2.getLoginUser().getId());
        param.append("device_id", DeviceInfo.getDeviceId());

        // The parameters are appended to the integral endpoint as a GET query string.
        String url = Tao800API.parseGetUrl(param.getParamList(), Tao800API.getNetwork().ACTIVITE_REGISETER_ADD_INTEGRAL);
        NetworkService.getInstance().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int responseCode, String result) {
                // The response is only logged; no UI reacts to it.
                LogUtil.d("----result-----" + result);
            }
        });
    }

    /**
     * 获取邀请id 解密 邀请码逻辑为 转换36进制并-00
     */
    private String getInviteUserId(String invitationCode) {
        // The empty default is returned on any parse or substring failure.
        String inviteUserId = "";
        try {
            // The code is read as a base-36 number and turned back into decimal digits, for
            // example "ZZ" gives 35*36+35 = 1295, so "1295".
            String parseCode = Long.parseLong(invitationCode, 36) + "";
            // The last two digits are dropped, so "1295" becomes "12". A one-digit result makes
            // substring throw, and the catch returns "". A null code fails in parseLong and also
            // returns "".
            inviteUserId = parseCode.substring(0, parseCode.length() - 2);
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return inviteUserId;
    }

    /**
     * 验证注册信息是否有效
     */
    private boolean invalidate(String phoneNumber, String password, String passwordConfirm, String verificatonCode) {
        // Returns true only when every check passes. Only the first failing check's tip is shown.
        boolean result = false;
        String tips = "";

        // Any phone number shorter than 11 characters fails here, for example a 10-digit entry.
        if (phoneNumber.length() == 0 || phoneNumber.length() < 11) {
            tips = "手机号填写错误";
        } else if (phoneNumber.length() < 3) {
            tips = "用户名至少为3个字!";
        } else if (password.length() == 0) {
            tips = "请填写密码";
        } else if (password.length() < 6) {
            tips = "密码至少为6个字符!";
        } else if (passwordConfirm.length() == 0 || !passwordConfirm.equals(password)) {
            tips = "您两次填写的密码不一致";
        } else if (verificatonCode.length() == 0) {
            tips = "请输入验证码";
        } else if (!mProtocolBox.isChecked()) {
            tips = "您必须先同意用户协议才能提交注册";

        } else {
            result = true;
        }
        if (!result) {
            Zhe800Util.showToast(this, tips);
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Starts the screen for a result with request code 5; the result codes 1 and 116 set above
     * come back to this activity.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, UserRegisterActivity.class);
        activity.startActivityForResult(intent, 5);
    }

    /**
     * Shows the clear view while the watched field holds non-blank text and hides it when the
     * field is blank.
     */
    class EditTextWatcher implements TextWatcher {

        private EditText mWatcherEditText;
        private View mClearView;

        public EditTextWatcher(EditText editText, View view) {
            mWatcherEditText = editText;
            mClearView = view;
            init();
        }

        private void init() {
            // At construction the clear view is only made visible for pre-filled text; it is never
            // hidden here.
            if (mWatcherEditText != null && !StringUtil.isEmpty(mWatcherEditText.getText().toString().trim())) {
                mClearView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace-only text counts as empty because of trim(), so the clear button hides.
            if (StringUtil.isEmpty(mWatcherEditText.getText().toString().trim())) {
                mClearView.setVisibility(View.GONE);
            } else {
                mClearView.setVisibility(View.VISIBLE);
            }

        }
    }

}
