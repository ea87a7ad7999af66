/*
 * Lays out a phone-number line and a button that requests an SMS verification code for that
 * number, then counts down before it can be asked for again. A click calls getVerifyCode, which
 * shows a progress dialog, sends a GET with device id, platform and number, and reads the JSON
 * "status" field of the reply. On success a daemon Timer runs MyTimerTask each second, which
 * decrements the shared mLimitTime and re-enables the button when it runs out. setContext must be
 * called before any request, because the dialog, toasts and UI posts all use that activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeView extends RelativeLayout {

	private Activity mActivity;

	private Timer mGetVerifyCodeTimer;// 获取验证码计时器

	private int mLimitTime = 0;// 获取验证码限制时间(倒数60s)

	private TextView mTvVerifyCode;
	
	private TextView mTvVerifyPhone;

	private String mPhoneNum;
	
	public VerifyCodeView(Context context) {
		super(context);
		initView();
	}
	
	public VerifyCodeView(Context context, AttributeSet attrs){
		super(context,attrs);
		initView();
	}

	/**
	 * Runs on the Timer's background thread, so its widget changes and the decrement of mLimitTime
	 * are posted to the UI thread.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Starting from 60, the first tick shows 59s, and each later tick counts down
					// to 1s; the tick after that sees 1 and restores the button.
					if (mLimitTime > 1) {
						mTvVerifyCode.setEnabled(false);
						mTvVerifyCode.setText(--mLimitTime + "s");
					} else {
						mTvVerifyCode.setEnabled(true);
						mTvVerifyCode.setText("重新获取验证码");
						cancelSelf();
					}

				}
			});
		}

		/**
		 * TimerTask.cancel stops only this task, so the shared timer stays usable for the next
		 * request.
		 */
		private void cancelSelf() {
			mTvVerifyCode.setTextColor(getResources().getColor(R.color.verify_title_gray));
			mTvVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_nor);
			cancel();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer released on detach is made again when the view is shown again.
		if (mGetVerifyCodeTimer == null) {
			mGetVerifyCodeTimer = new Timer(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled Timer cannot schedule again, so the field is cleared for onAttachedToWindow
		// to rebuild it.
		if(mGetVerifyCodeTimer != null){
			mGetVerifyCodeTimer.cancel();
			mGetVerifyCodeTimer.purge();
			mGetVerifyCodeTimer = null;
		}
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.layer_verify_code, this);
		
		// A daemon timer thread does not keep the process alive.
		mGetVerifyCodeTimer = new Timer(true);
		
		mTvVerifyCode = (TextView) findViewById(R.id.btn_main_verify_code);
		mTvVerifyPhone = (TextView) findViewById(R.id.tv_verify_code_phone);
		mTvVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getVerifyCode();
			}
		});
	}
	
	/**
	 * set the activity used for the progress dialog and toasts
	 * 
	 * @param activity 
	 */
	public void setContext(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * A null or empty number leaves the shown text as it was, though the field is still
	 * overwritten.
	 */
	public void setData(String phoneNum){
		mPhoneNum = phoneNum;
		if(!TextUtils.isEmpty(mPhoneNum)){
			mTvVerifyPhone.setText(mPhoneNum);
		}
	}
	
	/**
	 * 获取验证码
	 */
	public void getVerifyCode() {

		mTvVerifyCode.setText("发送中...");
		
		final ProgressDialog pd = new ProgressDialog(mActivity);
		pd.setMessage("正在获取验证码...");
		pd.show();

		HttpRequester requester = new HttpRequester();
		// The session cookie for the domain is attached only for logged-in users; guests send the
		// request without it.
		if (Session2.isLogin()) {
			requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
		}
		ParamBuilder param = new ParamBuilder();
		param.append("deviceid", DeviceInfo.getDeviceId());
		param.append("platform", "android");
		param.append("mobilenum", mPhoneNum);

		// The parameters become the query of the code endpoint, and the requester carrying any
		// cookie is passed in the trailing array.
		NetworkService.getInstance().get(Tao800API.parseGetUrl(param.getParamList(), Tao800API.getNetwork().USER_VERFITY_CODE), new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {

				LogUtil.d("----verifycode-------- status = " + status + "----- " + result);
				// Dismissing is skipped once the activity is finishing, since its window may
				// already be gone.
				if (!mActivity.isFinishing()) {
					pd.dismiss();
				}
				// A non-200 status or an empty body falls to the last branch and resets the button
				// for a retry.
				if (status == HttpStatus.SC_OK && !StringUtil.isEmpty(result)) {

					try {
						JSONObject resultObj = new JSONObject(result);
						int resultStatus = resultObj.getInt("status");
						// Any other status value leaves the button showing the sending text.
						if (resultStatus == 1) {
							// Sixty ticks one second apart, the first at once, show 59s down to
							// 1s, and the button is restored about 59 seconds after success.
							mLimitTime = 60;
							mTvVerifyCode.setBackgroundResource(R.drawable.bg_user_verify_loading);
							mTvVerifyCode.setTextColor(getResources().getColor(R.color.white));
							// the timer is released once the view is detached
							if (mGetVerifyCodeTimer != null) {
								mGetVerifyCodeTimer.schedule(new MyTimerTask(), 0, 1000);
							}
							Zhe800Util.showToast(mActivity, mActivity.getString(R.string.regist_get_verify_code_ok));
						} else if (resultStatus == 0) {
							mTvVerifyCode.setEnabled(true);
							mTvVerifyCode.setText("重新获取验证码");
							Zhe800Util.showToast(mActivity, "获取验证码失败");
						}
					} catch (JSONException e) {
						LogUtil.w(e);
						mTvVerifyCode.setEnabled(true);
						mTvVerifyCode.setText("重新获取验证码");
						Zhe800Util.showToast(mActivity, "获取验证码失败");
					}

				} else {
					mTvVerifyCode.setEnabled(true);
					mTvVerifyCode.setText("重新获取验证码");
					Zhe800Util.showToast(mActivity, "获取验证码失败");
				}
			}
		}, new Object[] { requester });

	}
	
	private void showEmptyAnim(View view) {
		// Loads the shake animation with the activity as context, so setContext must have been
		// called first.
		Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
		view.startAnimation(shake);
	}
}
