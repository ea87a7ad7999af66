/*
 * Lets the logged-in user bind a phone number: the number comes from the CommonVerifyCode view and
 * the code from its own field. Tapping submit runs goBind, which checks both inputs and the
 * network, shows a progress dialog and sends user_id, phone_number and phone_confirmation to the
 * bind-phone URL through Session2.bindPhoneNum. Each callback outcome ends in bindEnd, which
 * re-enables submit, marks and saves the user as active on success, and sets the result. A caller
 * that used the request-code invoke can then tell whether binding happened.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.base.BaseUser;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.store.DB.beans.UserTable;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonVerifyCode;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号码
 */
public class UserAccountBindActivity extends SwipeBackActivity implements
		View.OnClickListener {
	
	/**
	 * Holds the phone-number field that goBind reads. It receives this activity through setContext
	 * in initView.
	 */
	private CommonVerifyCode mCommonVerifyCode;
	private Button mSubmitBtn;
	private EditText mVerifyCodeEt;
	private TextView mBindTipView;
	
	@Override
	public int getViewKey() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_account_bind);
		
		//标题
		TitleViewForHB mTitleView = new TitleViewForHB(this);
		mTitleView.setTitle("手机绑定", getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
		((ViewGroup) this.findViewById(R.id.user_account_title_lin)).addView(mTitleView);
		mTitleView.setLeftViewShow();
		
		// initView has to run before registListener, because the listener is attached to
		// mSubmitBtn, which is null until initView finds it.
		initView();
		registListener();
		
		
	}

	private void initView() {
		
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mVerifyCodeEt = (EditText) findViewById(R.id.et_verify_code);
		mCommonVerifyCode = (CommonVerifyCode) findViewById(R.id.common_verify_code);
		mCommonVerifyCode.setContext(this);
		mBindTipView = (TextView) findViewById(R.id.tv_bind_tip);
		mBindTipView.setText("为了您的账户安全，需要绑定手机号码后，才能领取红包");
		
	}

	private void registListener() {
		
		mSubmitBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			goBind();
		}
	}


	@Override
	public void finish() {
		super.finish();
	}



	/**
	 * 验证码为空，摇晃特效
	 */
	private void showEmptyAnim(View v) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		v.startAnimation(shake);
	}

	/**
	 * 开始绑定手机
	 */
	private void goBind() {

		// Submit stays disabled for the whole attempt, which blocks a second request while one is
		// running. Every early-exit branch below and bindEnd enable it again.
		mSubmitBtn.setEnabled(false);
		String phoneNumber = mCommonVerifyCode.getPhoneNumEdit().getText()
				.toString().trim();

		// Unlike the phone number, the code is not trimmed. An empty code shakes its field and
		// sends nothing.
		String verifyCode = mVerifyCodeEt.getText().toString();
		if(TextUtils.isEmpty(verifyCode)) {
			showEmptyAnim(mVerifyCodeEt);
			mSubmitBtn.setEnabled(true);
		} else if (phoneNumber.length() == 0 || phoneNumber.length() < 11) {
			mSubmitBtn.setEnabled(true);
			Zhe800Util.showToast(this, "手机号填写错误");
		} else {
			// 如果没有网络
			if (!(SuNetEvn.getInstance().isHasNet())) {
				mSubmitBtn.setEnabled(true);
				Zhe800Util.showToast(this, getString(R.string.app_net_crabs));
			} else {
				String tokenUrl = Tao800API.getNetwork().PASSPORT_BIND_PHONE_HTTPS;
				HttpRequester requester = new HttpRequester();
				Map<String, Object> params = new HashMap<String, Object>();
				// The login user is dereferenced here, so this screen expects a session to exist.
				params.put("user_id", Session2.getLoginUser().getId());
				params.put("phone_number", phoneNumber);
				params.put("phone_confirmation", verifyCode);
				requester.setParams(params);

				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("绑定中...");
				pd.show();

				Session2.bindPhoneNum(tokenUrl, requester,
						new Session2.IBaseCallBack() {

							@Override
							public void onSuccess(String msg) {
								// bindEnd runs before finish() while isFinishing() is still false,
								// so the dialog is dismissed and RESULT_OK is set. Reversing the
								// two calls would skip both.
								bindEnd("绑定成功", true);
								finish();
							}

							@Override
							public void onFail(String msg) {
								bindEnd(msg, false);
							}

							@Override
							public void connectTimeout() {
								bindEnd(getString(R.string.login_net_error), false);
							}

							// The shared end of all three outcomes. Only a successful bind with a
							// non-null user sets the user active and saves them to UserTable.
							private void bindEnd(String msg, boolean isBind) {
								mSubmitBtn.setEnabled(true);
								BaseUser user = Session2.getLoginUser();
								if (user != null && isBind) {
									user.setActive(true);
									UserTable.getInstance().saveUser(user);
								}

								Zhe800Util.showToast(UserAccountBindActivity.this,
										msg);

								// Dismissing and setting the result are skipped once the activity
								// is finishing. RESULT_OK only when the phone was bound.
								if (!isFinishing()) {
									pd.dismiss();
									setResult(isBind ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
								}
							}
						});
			}
		}

	}

	public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, UserAccountBindActivity.class));
	}

	/**
	 * Use this form when the caller needs the RESULT_OK or RESULT_CANCELED outcome that bindEnd
	 * sets.
	 */
	public static void invoke(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, UserAccountBindActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

}
