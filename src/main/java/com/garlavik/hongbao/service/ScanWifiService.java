/*
 * Runs a background loop that checks whether Wi-Fi is enabled every two seconds while the service
 * lives, and shows at most one notification per calendar day. Once sendMsg writes today's value to
 * the scan_wifi_day stamp, later scans that day do nothing. When HongBaoUtil.isHasPrizeWifi
 * returns 1, the message comes from the GET_WIFI_PUSH endpoint if the network is up. Otherwise a
 * fixed local message is used, and an empty reply, an empty list or an error also falls back to
 * it.
 */
package com.garlavik.hongbao.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.PushMessage;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.parser.PushParser;
import com.garlavik.hongbao.util.DateUtil;
import com.garlavik.hongbao.util.HongBaoUtil;
import com.garlavik.hongbao.util.PushAlarmUtils;
import com.garlavik.hongbao.util.Zhe800Util;

import java.util.List;

public class ScanWifiService extends Service implements Runnable {

	// 两次扫描之间的间隔
	private static final long SCAN_PAUSE = 2000;
	/**
	 * Volatile so the worker thread sees onDestroy clear it; the loop then ends after its current
	 * pass and sleep.
	 */
	private volatile boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Each onCreate starts one worker thread; onStartCommand starts none.
		super.onCreate();
		// start thread
		new Thread(this).start();
	}

	@Override
	public void onDestroy() {
		// 服务停了，线程也停
		running = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public static void invoke(Activity activity) {
		activity.startService(new Intent(activity, ScanWifiService.class));
	}

	private void scanOnce() {
		WifiManager mWifiManager = (WifiManager) Tao800Application.getInstance().getSystemService(WIFI_SERVICE);
		if (!mWifiManager.isWifiEnabled()) {
			return;
		}

		String date = PreferencesUtils.getString("scan_wifi_day");
		// Goes on when no day is stored or the stored day differs from today's value.
		if (Zhe800Util.isNull(date) || !DateUtil.getYearConcatDay().equals(date)) {// 今天没出过

			// Returns without writing the stamp, so the same check repeats on the next scan.
			if (HongBaoUtil.isHasPrizeWifi() != 1) {
				return;
			}

			// 有网络，直接去网络上取，否则按照原来的取
			if (!SuNetEvn.getInstance().isHasNet()) {
				sendMsg(getFakePushMessage());
				return;
			}

			ParamBuilder params = new ParamBuilder();
			params.append("deviceid", DeviceInfo.getDeviceId());

			try {
				String result = NetworkService.getInstance().getSync(
						Tao800API.parseGetUrl(params.getParamList(), Tao800API.getNetwork().GET_WIFI_PUSH));
				if (StringUtil.isEmpty(result)) {
					sendMsg(getFakePushMessage());
				} else {
					List<PushMessage> listData = PushParser.parserPushMessageByArray(result);
					if (Zhe800Util.isEmpty(listData)) {
						sendMsg(getFakePushMessage());
					} else {
						// Only the first parsed message is shown.
						sendMsg(listData.get(0));
					}
				}
			} catch (Exception e) {
				LogUtil.w(e);
				sendMsg(getFakePushMessage());
			}
		}
	}

	private PushMessage getFakePushMessage() {
		PushMessage msg = new PushMessage();
		msg.message = "一大波红包来袭，快来摇一摇！";
		msg.title = "天天红包";
		return msg;
	}

	private void sendMsg(PushMessage msg) {
		/* show the alarm */
		PushAlarmUtils.showNotification(800, Tao800Application.getInstance().getString(R.string.app_name), msg, null);
		// Writing today's stamp here is what limits notifications to one per day.
		PreferencesUtils.putString("scan_wifi_day", DateUtil.getYearConcatDay());
	}

	@Override
	public void run() {
		// scanOnce() runs again after a short pause, for as long as the service lives.
		while (running) {
			scanOnce();
			try {
				Thread.sleep(SCAN_PAUSE);
			} catch (InterruptedException e) {
				// An interrupt during the pause ends the loop at once.
				return;
			}
		}
	}

}
