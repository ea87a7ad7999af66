/*
 * Shows a login screen for a username and password, sends them to the passport login URL through
 * Session2.doLogin, and on success either closes or opens an account-bind screen. onCreate reads
 * the launch extras, binds the views, fills an email-suffix adapter and wires the listeners. When
 * the username ends in "@", a list appears below the field, placed there by a margin set in a
 * one-time pre-draw pass. The activity joins Session2's login observer in registListener and
 * leaves it in onDestroy. Request codes from the invoke helpers, and result codes returned by
 * child screens, decide whether finish reports a result. It reports one only while Session2 says a
 * user is logged in.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.LoginExecutor;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.base.BaseUser;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.adapters.EmailListAdapter;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.HongBaoUtil;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.IntegralResultDialog;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginActivity extends SwipeBackActivity implements View.OnClickListener, EmailListAdapter.OnEmailListener,
        LoginExecutor, IntegralResultDialog.OnDialogClick {

    private EditText mEditUsername;
    private EditText mEditPassword;
    private ListView mListEmailListView;
    private Button mBtnLogin;

    private EmailListAdapter mAdapter;
    private TextView mTvRePwd;
    private RelativeLayout mListEmailrmLayout;
    private IntegralResultDialog mTaoBaoTipsDialog;
    /**
     * Passed to setResult in finish. It stays -1 (the value of RESULT_OK) unless onActivityResult
     * maps the bind screen's reply, so a plain successful login finishes with -1.
     */
    private int mResultCode = -1;
    /**
     * Read from the "requestCode" extra, which only the invoke(Activity, int) overload sets. The
     * value 121 sends a successful login whose user has no phone number to the bind screen.
     */
    private int mRequestCode = -1;
    /**
     * Shared with the pre-draw listener so the email list margin is applied only once after each
     * setListEmailListViewLayout(false) call.
     */
    private boolean isLayout;

    private String mUserName;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView mTvUserNameCancel;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView mTvPasswordCancel;
    private TextView mTvRegister;
    /**
     * Set from the "hasAnimate" extra; when true, finish overrides the exit transition.
     */
    private boolean mHasSpecialAnimate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_login);
        //设置titile样式
        TitleViewForHB mTitleView = new TitleViewForHB(UserLoginActivity.this);
        mTitleView.setTitle("用户登录", getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
        ((ViewGroup) findViewById(R.id.user_login_title_lin)).addView(mTitleView);
        mTitleView.setLeftViewShow();

        // Must run before initView, which uses mUserName to prefill the username field.
        initExtra();

        initView();

        initEmaiListAdapter();

        // Runs after initEmaiListAdapter because it registers this activity as the adapter's email
        // click listener, which needs mAdapter to exist.
        registListener();

        // Passing true schedules the margin pass even while the list is hidden, so the list is
        // already placed when it first appears.
        setListEmailListView(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the login observer entry that registListener added.
        Session2.getLoginObserver().removeObserver(this);
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when the extra is absent, and -1 matches none of the request codes
            // checked later.
            mRequestCode = intent.getIntExtra("requestCode", -1);
            mUserName = intent.getStringExtra("user_name");
            mHasSpecialAnimate = intent.getBooleanExtra("hasAnimate", false);
        }
    }


    private void initView() {

        mEditUsername = (EditText) findViewById(R.id.edit_usename);
        mEditPassword = (EditText) findViewById(R.id.edit_passwrod);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mTvRePwd = (TextView) findViewById(R.id.tv_re_pwd);

        mListEmailListView = (ListView) findViewById(R.id.list_email);
        mListEmailrmLayout = (RelativeLayout) findViewById(R.id.rlayout_list_email);

        mTaoBaoTipsDialog = new IntegralResultDialog(this);
        mTaoBaoTipsDialog.setCanceledOnTouchOutside(false);
        mTaoBaoTipsDialog.setOnPositiveListener(this);

        mTvUserNameCancel = (TextView) findViewById(R.id.tv_usename_cancel_press);
        mTvPasswordCancel = (TextView) findViewById(R.id.tv_password_cancel_press);

        mTvRegister = (TextView) findViewById(R.id.tv_register);

        // A username passed by the caller takes priority. Otherwise the session user's name is
        // shown, with null and the literal text "null" both treated as empty.
        if (!TextUtils.isEmpty(mUserName)) {
            mEditUsername.append(mUserName);
            mEditUsername.requestFocus();
        } else {
            BaseUser user = Session2.getLoginUser();
            if (user != null) {
                mEditUsername.append((user.getName() != null && !user.getName().equals("null")) ? user.getName() : "");
                mEditUsername.requestFocus();
            }
        }
    }

    private void initEmaiListAdapter() {
        // The suffixes come from a string array resource; the typed text reaches the adapter later
        // through notifyEmailAdapter.
        List<String> emailList = Arrays.asList(getResources().getStringArray(R.array.emails));
        mAdapter = new EmailListAdapter(this);
        mAdapter.setList(emailList);
        mListEmailListView.setAdapter(mAdapter);
    }

    /**
     * set email list view display or hide
     *
     * @param isInit if need init,delay laid out the email list
     */
    private void setListEmailListView(boolean isInit) {
        // The list shows only when the text has at least two characters and ends in "@". For
        // example, "ab@" shows it, while "@" alone or "ab" hide it.
        String userName = mEditUsername.getText().toString();
        if (userName.length() > 1) {
            if (String.valueOf(userName.charAt(userName.length() - 1)).equals("@")) {
                notifyEmailAdapter(userName);
                mListEmailrmLayout.setVisibility(View.VISIBLE);
                //需要延迟并且只能为后台重新布局
                setListEmailListViewLayout(false);
            } else {
                mListEmailrmLayout.setVisibility(View.GONE);
            }
        } else {
            mListEmailrmLayout.setVisibility(View.GONE);
        }
        // On the first call the layout pass is scheduled whatever the visibility is.
        if (isInit) {
            setListEmailListViewLayout(false);
        }
    }

    //延迟加载EmailListLayout，使其可以自动适配手机屏幕
    private void setListEmailListViewLayout(boolean hasLayout) {
        // Resetting the shared isLayout flag lets the next pre-draw pass apply the margin once;
        // after that, every listener attached here returns early.
        isLayout = hasLayout;
        mEditUsername.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!isLayout) {
                    // The top margin is dip2px(30) plus the field's measured height. That height
                    // is only known after layout, which is why the work waits for a pre-draw
                    // callback.
                    int height = mEditUsername.getMeasuredHeight();
                    //把邮箱列表放到用户名输入框下方
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListEmailrmLayout.getLayoutParams();
                    params.setMargins(0, ScreenUtil.dip2px(UserLoginActivity.this, 30) + height, 0, 0);
                    mListEmailrmLayout.setLayoutParams(params);
                    isLayout = true;
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    private void registListener() {

        mBtnLogin.setOnClickListener(this);
        mListEmailrmLayout.setOnClickListener(this);
        mEditUsername.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mAdapter.setEmailOnClickListener(this);
        // Registers this activity as a login executor; onDestroy unregisters it.
        Session2.getLoginObserver().addExecutors(this);

        mTvRePwd.setOnClickListener(this);

        // Each clear button starts hidden unless its field already holds non-blank text, such as a
        // prefilled username.
        if (!StringUtil.isEmpty(mEditUsername.getText().toString().trim())) {
            mTvUserNameCancel.setVisibility(View.VISIBLE);
        }

        mEditUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates the email list, so typing "@" at the end opens it and
                // any further character hides it.
                setListEmailListView(false);
                if (StringUtil.isEmpty(mEditUsername.getText().toString().trim())) {
                    mTvUserNameCancel.setVisibility(View.GONE);
                } else {
                    mTvUserNameCancel.setVisibility(View.VISIBLE);
                }
            }
        });

        if (!StringUtil.isEmpty(mEditPassword.getText().toString().trim())) {
            mTvPasswordCancel.setVisibility(View.VISIBLE);
        }
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isEmpty(mEditPassword.getText().toString().trim())) {
                    mTvPasswordCancel.setVisibility(View.GONE);
                } else {
                    mTvPasswordCancel.setVisibility(View.VISIBLE);
                }
            }
        });

        mTvUserNameCancel.setOnClickListener(this);
        mTvPasswordCancel.setOnClickListener(this);

    }


    /**
     * Hands the typed text to the adapter and redraws the list.
     */
    private void notifyEmailAdapter(String content) {
        mAdapter.setContent(content);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * set choosen emailAddress to EditText
     *
     * @param content
     */
    public void showEmailChoose(String content) {
        mEditUsername.setText(content);
        // Moves the cursor to the end of the chosen address so typing continues after it.
        mEditUsername.setSelection(mEditUsername.getText().toString().length());

    }

    @Override
    public void onBackPressed() {

        if (mTaoBaoTipsDialog.isShowing()) {
            initLoginStatus();
        }

        // Back first closes an open email list, and leaves the screen only when the list is
        // already hidden.
        if (mListEmailrmLayout.getVisibility() == View.VISIBLE) {
            mListEmailrmLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("EmptyMethod")
    private void initLoginStatus() {
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnLogin) {
            // An empty ticket makes login read and validate the two input fields.
            login("");
        } else if (view == mTvRePwd) {
            UserRePwdActivity.invoke(this);
        } else if (view == mListEmailrmLayout) {
            // A tap on the list's container area closes the list.
            if (mListEmailrmLayout.getVisibility() == View.VISIBLE) {
                mListEmailrmLayout.setVisibility(View.GONE);
            }
        } else if (view == mEditUsername) {
            setListEmailListView(false);
        } else if (view == mTvUserNameCancel) {
            // Clearing the text also triggers the username watcher, which re-evaluates the email
            // list.
            mEditUsername.setText("");
            mTvUserNameCancel.setVisibility(View.GONE);
        } else if (view == mTvPasswordCancel) {
            mEditPassword.setText("");
            mTvPasswordCancel.setVisibility(View.GONE);
        } else if (view == mTvRegister) {
            UserRegisterActivity.invoke(this);
        }
    }

    @Override
    public void update() {
    }

    /**
     * With an empty ticket, the fields are read, trimmed and validated, and an invalid entry stops
     * here. With a ticket, username and password stay null but are still put into the params map.
     */
    private void login(String ticket) {
        String username = null;
        String password = null;

        if (TextUtils.isEmpty(ticket)) {
            username = mEditUsername.getText().toString().trim();
            password = mEditPassword.getText().toString().trim();
            if (!invalidate(username, password)) {
                return;
            }
        }

        // When offline only a toast is shown, and neither the dialog nor the request starts.
        if (!SuNetEvn.getInstance().isHasNet()) {
            Zhe800Util.showToast(this, getString(R.string.app_no_net_crabs));
        } else {
            final ProgressDialog pd = new ProgressDialog(UserLoginActivity.this);
            pd.setMessage(getString(R.string.user_login_process));
            pd.show();
            // The button stays disabled until one of the three callbacks re-enables it, so
            // repeated taps cannot start overlapping logins.
            mBtnLogin.setEnabled(false);
            HttpRequester requester = new HttpRequester();

            Map<String, Object> params = new HashMap<>();
            params.put("phone_number", username);
            params.put("password", password);
            params.put("domain", FaceHttpParamBuilder.DOMAIN);
            params.put("require_school_spread_info", "true");

            if (!TextUtils.isEmpty(ticket)) {
                params.put("partner_login_ticket", ticket);
            }

            requester.setParams(params);
            // Attaches the stored cookies for the same domain that is sent as the "domain"
            // parameter.
            requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));

            Session2.doLogin(Tao800API.getNetwork().PASSPORT_LOGIN_URL_HTTPS, requester, new Session2.IBaseCallBack() {
                @Override
                public void onSuccess(String msg) {
                    // The dialog is dismissed only while the activity is not already finishing.
                    if (!isFinishing()) {
                        pd.dismiss();
                    }

                    mBtnLogin.setEnabled(true);
                    // The success message is passed to saveInviteCode before the toast is shown.
                    Zhe800Util.saveInviteCode(msg);
                    Zhe800Util.showToast(UserLoginActivity.this, "登录成功");
                    HongBaoUtil.saveRemainCount();

                    // When launched with request code 121 and the logged-in user has no phone
                    // number, the bind screen opens with request code 123. This screen then stays
                    // open to receive the bind screen's result.
                    if (mRequestCode == 121 && StringUtil.isEmpty(Session2.getLoginUser().getPhoneNumber())) {
                        //如果用户的手机号为空,则跳转到绑定也页面
                        UserAccountBindActivity.invoke(UserLoginActivity.this, 123);
                        return;
                    }
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    if (!isFinishing()) {
                        pd.dismiss();
                    }
                    mBtnLogin.setEnabled(true);
                    Zhe800Util.showToast(UserLoginActivity.this, msg);
                }

                @Override
                public void connectTimeout() {
                    if (!isFinishing()) {
                        pd.dismiss();
                    }
                    mBtnLogin.setEnabled(true);
                    Zhe800Util.showToast(UserLoginActivity.this, R.string.login_net_error_renew);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("--------resultCode-------" + resultCode);
        // While logged in, any returned result finishes this screen. A reply to request 123 sets
        // mResultCode to 122 for RESULT_OK or to RESULT_CANCELED; any other reply keeps -1.
        if (Session2.isLogin()) {
            if (resultCode == RESULT_OK && requestCode == 123) {
                mResultCode = 122;
            } else if (resultCode == RESULT_CANCELED && requestCode == 123) {
                mResultCode = RESULT_CANCELED;
            }
            finish();
        }

        // These checks still run after the finish call above. 1001 copies a returned phone number
        // into the username field, 1005 closes the screen, and request 5 closes it on results 1 or
        // 116.
        if (resultCode == 1001) {
            String phoneNumber = data.getStringExtra("taobao_phone_number");
            if (!TextUtils.isEmpty(phoneNumber)) {
                mEditUsername.setText(phoneNumber);
            }
        } else if (resultCode == 1003) {
            // nothing to do for this result
        } else if (resultCode == 1005) {
            finish();
        } else {
            if (requestCode == 5 && resultCode == 1) {
                finish();
            }
            if (requestCode == 5 && resultCode == 116) {
                finish();
            }
        }
    }

    /**
     * Started without a request code, so the result that finish sets has no receiver.
     */
    public static void invoke(Activity context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        context.startActivity(intent);
    }

    public static void invoke(Activity context, String userName) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("user_name", userName);
        context.startActivity(intent);
    }

    /**
     * Only this overload stores the request code as an extra, so only it can trigger the
     * request-121 bind flow.
     */
    public static void invoke(Activity context, int requestCode) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("requestCode", requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Applies the zoom transition on open when hasAnimate is true; finish applies its own
     * transition on close.
     */
    public static void invoke(Activity activity, int requestCode, boolean hasAnimate) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra("hasAnimate", hasAnimate);
        activity.startActivityForResult(intent, requestCode);
        if (hasAnimate) {
            activity.overridePendingTransition(R.anim.anim_zoom_out, R.anim.anim_zoom_in);
        }
    }

    /**
     * The result goes to the fragment, and no extra is set, so mRequestCode stays -1.
     */
    public static void invoke(Fragment fragment, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 校验是否满足登录条件
     *
     * @param userName
     * @param pwd
     * @return
     */
    private boolean invalidate(String userName, String pwd) {
        // The checks run in order and the first failure picks the toast. For example, user "ab"
        // with password "123" reports only the three-character username rule.
        boolean flag = false;
        String tip = "";
        if (userName.length() == 0) {
            tip = "请输入手机号或用户名";
        } else if (userName.length() < 3) {
            tip = "用户名至少为3个字!";
        } else if (pwd.length() == 0) {
            tip = "请填写密码";
        } else if (pwd.length() < 6) {
            tip = "密码至少为6个字符!";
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

        // The result is set only while logged in. A user who backs out without logging in leaves
        // the platform default, RESULT_CANCELED.
        if (Session2.isLogin()) {
            setResult(mResultCode);
        }
        super.finish();

        // Runs after super.finish so that it replaces the default close animation.
        if (mHasSpecialAnimate){
            overridePendingTransition(R.anim.anim_zoom_out, R.anim.anim_zoom_out);
        }
    }

    @Override
    public void onPositiveClick() {
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public int getViewKey() {
        return 0;
    }
}
