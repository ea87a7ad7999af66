/*
 * Shows the splash layout, configures and starts the statistics SDK, loads Settings, and after a
 * 500 ms delay hides the launcher image and sends the user to the guide or main screen. onCreate
 * calls initMTAConfig before initStat, so the StatConfig options are set before StatService
 * starts. The Runnable posted on the base-class handler then calls checkUserStatus. That method
 * reads the "has_guide" preference, opens the next activity and finishes the splash.
 */
package com.garlavik.hongbao.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.garlavik.framework.analytics.Analytics;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.dataFaceLoadView.faceEcxeption.ChangeToOtherActivityException;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceHitBaseActivity_2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.config.Settings;

public class SplashActivity extends FaceHitBaseActivity_2 {

	private Context mContext;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) throws ChangeToOtherActivityException {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layer_splash);
		setEnableAutoAnalysis(true);
		mContext = this;
		mHandler = getHandler();
		// The literal true means the debug branch of initMTAConfig is taken, which sets batch
		// sending, 30 events cached in memory and a 10-second flush.
		initMTAConfig(true);

		initStat();

		Settings.init(this);

		// After 500 ms the launcher image is hidden and given a fade-out animation, then
		// checkUserStatus moves on to the next screen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.img_launcher).setVisibility(View.GONE);
				findViewById(R.id.img_launcher).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));
				checkUserStatus();
			}
		}, 500);

		Analytics.onEvent(Tao800Application.getInstance(), "r", "n:launch");
	}

	@Override
	public int getViewKey() {
		return 0;
	}

	/**
	 * An empty "has_guide" preference opens GuideActivity, and any non-empty value opens
	 * MainActivity. finish() runs in both cases, so pressing back never returns to the splash.
	 */
	private void checkUserStatus() {
		if (StringUtil.isEmpty(PreferencesUtils.getString("has_guide"))) {
			GuideActivity.invoke(this);
		} else
			MainActivity.invoke(this);

		finish();
	}

	/**
	 * If the service fails to start, the exception is logged as a warning and swallowed, so the
	 * delayed move to the next screen still happens.
	 */
	public void initStat() {
		try {
			StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.0.0");
		} catch (MtaSDkException e) {
			LogUtil.w("MTA start failed.");
			LogUtil.w(e);
		}
	}

	/**
	 * Must run before initStat so that these options are in place when the service starts. The
	 * install channel is set from AppConfig.PARTNER_ID in both branches.
	 */
	private void initMTAConfig(boolean isDebugMode) {

		LogUtil.d("isDebugMode:" + isDebugMode);

		if (isDebugMode) {

			// 开启debug输出
			StatConfig.setDebugEnable(true);

			// 关闭自动异常捕获
			StatConfig.setAutoExceptionCaught(false);

			// 批量发送
			StatConfig.setStatSendStrategy(StatReportStrategy.BATCH);

			// 设置数据在缓存中的条数
			StatConfig.setReportEventsByOrder(false);
			StatConfig.setNumEventsCachedInMemory(30);

			// 数据在10秒后还没存满传送阀值，强制flush数据
			StatConfig.setFlushDBSpaceMS(10 * 1000);

			// 立即发送一次缓存数据
			StatService.flushDataToDB(getApplicationContext());
		} else {
			// 关闭debug输出
			StatConfig.setDebugEnable(false);

			// 开启自动异常捕获
			StatConfig.setAutoExceptionCaught(true);

			// 启动时发送
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);

		}
		StatConfig.setInstallChannel(AppConfig.PARTNER_ID);
	}



}
