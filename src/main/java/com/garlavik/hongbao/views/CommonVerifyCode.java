/*
 * Provides a phone-number field with a button that requests a verification code and then locks
 * itself behind a 60-second countdown. A click checks the number, shows a progress dialog and
 * sends the request through Session2. The success callback starts MyTimerTask on the view's shared
 * Timer, while every other callback restores the button. The Timer follows window attachment:
 * detaching cancels and drops it, and attaching builds a new one. setContext must be called with
 * the host Activity before any click, because toasts, the shake animation, the progress dialog and
 * the UI-thread hop all use it.
 */
package com.garlavik.hongbao.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.activities.UserRePwdActivity;
import com.garlavik.hongbao.activities.UserRegisterActivity;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CommonVerifyCode extends RelativeLayout{
	
	private TextView mVerifyCode;
	private RelativeLayout mRlayout;
	private EditText mEditText;
	private Activity mActivity;
	
	/**
	 * Seconds left in the countdown: set to 60 on success, lowered by MyTimerTask and read only on
	 * the UI thread.
	 */
	private int mLimitTime = 0;
	/**
	 * A daemon Timer, so its thread does not keep the process alive; every countdown of this view
	 * shares it.
	 */
	private Timer mGetVerifyCodeTimer;
	
	public CommonVerifyCode(Context context) {
		super(context);
		initView();
	}
	public CommonVerifyCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 离开窗口时计时器已释放，回到窗口时重新创建
		if (mGetVerifyCodeTimer == null) {
			mGetVerifyCodeTimer = new Timer(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling also stops a running countdown, and the reference is nulled because a
		// cancelled Timer can never schedule again.
		mGetVerifyCodeTimer.cancel();
		mGetVerifyCodeTimer.purge();
		mGetVerifyCodeTimer = null;
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_verify_code_btn, this);
		mGetVerifyCodeTimer = new Timer(true);
		mRlayout = (RelativeLayout) findViewById(R.id.rlayout_verify_code);
		mVerifyCode = (TextView) findViewById(R.id.btn_verify_code);
		mEditText = (EditText) findViewById(R.id.edit_phone_num);
		mVerifyCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getVerifyCode();
			}
		});
	}
	
	public void setContext(Activity activity){
		this.mActivity = activity;
	}
	
	public EditText getPhoneNumEdit(){
		return mEditText;
	}

	public void getVerifyCode() {
		// Empty text shakes the whole widget, and fewer than 11 characters shows a toast; only
		// longer input sends a request, so a 10-digit entry is rejected.
		final String phoneNum = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			showEmptyAnim(CommonVerifyCode.this);
		} else if (phoneNum.length() < 11) {
			Zhe800Util.showToast(mActivity, mActivity.getString(R.string.regist_illegal_phone));
		} else {
			mVerifyCode.setText("发送中...");
			mVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_loading);
			mVerifyCode.setTextColor(getResources().getColor(R.color.white));
			// The button stays disabled until a callback re-enables it or the countdown ends,
			// which blocks duplicate requests.
			mVerifyCode.setEnabled(false);
			
			final ProgressDialog pd = new ProgressDialog(mActivity);
			pd.setMessage("正在获取验证码...");
			pd.show();
			
			// registered is "true" only when the host is UserRePwdActivity; a register screen or
			// any other host sends "false".
			String exist = "false";
			if (mActivity instanceof UserRegisterActivity) {
				exist = "false";
			}else if (mActivity instanceof UserRePwdActivity) {
				exist = "true";
			}
			
			HttpRequester requester = new HttpRequester();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone_number", phoneNum);
			params.put("registered", exist);
			requester.setParams(params);
			Session2.getVerifyCode(Tao800API.getNetwork().PASSPORT_GET_VERIFY_CODE_HTTPS,
					requester,
					new Session2.IGetVerifyCode() {
						@Override
						public void onSuccess(String msg) {
							// pd is dismissed only while the Activity is alive, and the button
							// stays disabled here until MyTimerTask re-enables it.
							if(!mActivity.isFinishing()){
								pd.dismiss();
							}
							mLimitTime = 60;
							mVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_loading);
							mVerifyCode.setTextColor(getResources().getColor(R.color.white));
							// The first tick runs at once and then every 1000 ms, and each success
							// adds a new MyTimerTask to the shared Timer.
							mGetVerifyCodeTimer.schedule(new MyTimerTask(), 0, 1000);
							Zhe800Util.showToast(mActivity, mActivity.getString(R.string.regist_get_verify_code_ok));
						}

						@Override
						public void onFail(String msg) {
							if(!mActivity.isFinishing()){
								pd.dismiss();
							}
							mVerifyCode.setEnabled(true);
							mVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_nor);
							mVerifyCode.setTextColor(getResources().getColor(R.color.verify_title_gray));
							mVerifyCode.setText("重新获取验证码");
							if (!StringUtil.isEmpty(msg)) {
								// A message containing the existing-user text is replaced by a
								// fixed login hint; other non-empty messages are shown as they
								// are, and null or empty ones show nothing.
								if (msg.contains("手机号对应的用户已存在")) {
									Zhe800Util.showToast(mActivity, "此手机号已在折800注册，请直接登录。忘记密码？请使用手机号找回");
								}else {
									Zhe800Util.showToast(mActivity, msg);
								}
							}
						}

						@Override
						public void connectTimeout() {
							if(!mActivity.isFinishing()){
								pd.dismiss();
							}
							mVerifyCode.setEnabled(true);
							mVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_nor);
							mVerifyCode.setTextColor(getResources().getColor(R.color.verify_title_gray));
							mVerifyCode.setText("重新获取验证码");
							Zhe800Util.showToast(mActivity, R.string.login_net_error);
						}

						@Override
						public void onHadAccountWithPhone(String msg) {
							if(!mActivity.isFinishing()){
								pd.dismiss();
							}
							mVerifyCode.setEnabled(true);
							mVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_nor);
							mVerifyCode.setTextColor(getResources().getColor(R.color.verify_title_gray));
							mVerifyCode.setText("重新获取验证码");
							Zhe800Util.showToast(mActivity, msg);
						}
					});
		}
	}
	
	private void showEmptyAnim(View view) {
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
		view.startAnimation(animation);
	}
	
	/**
	 * Drives the countdown, posting each tick to the UI thread because the Timer thread must not
	 * touch views. Starting from 60, the ticks show 59s down to 1s. The tick that finds mLimitTime
	 * at 1 resets the button and cancels the task, about 59 seconds after success.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mLimitTime > 1) {
						mVerifyCode.setEnabled(false);
						mVerifyCode.setText(--mLimitTime + "s");
					} else {
						mVerifyCode.setEnabled(true);
						mVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_nor);
						mVerifyCode.setTextColor(getResources().getColor(R.color.verify_title_gray));
						mVerifyCode.setText("重新获取验证码");
						cancelSelf();
					}
				}
			});
		}
		
		private void cancelSelf() {
			mVerifyCode.setTextColor(getResources().getColor(R.color.verify_title_gray));
			mVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_nor);
			// Cancels only this task, so the shared Timer stays usable for the next request.
			this.cancel();
		}
	}
}
