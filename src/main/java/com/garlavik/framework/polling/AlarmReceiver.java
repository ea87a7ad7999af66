/*
 * Handles boot, alarm, connectivity and power broadcasts to run a reflectively loaded PushPolling
 * only between 9:00 and 21:59. A run that cannot happen, outside that window or without network,
 * is recorded as a timestamp under push_flag_has in Preferences. A later connectivity or power
 * broadcast with network runs the deferred poll and clears the flag.
 */
package com.garlavik.framework.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.beans.Preferences;
import com.garlavik.framework.util.AlarmSign;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	  @Override
      public void onReceive(Context context, Intent intent) {
		     // Boot schedules the alarm two hours ahead and passes two hours as the interval.
		     if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				AlarmSign registerAlarm = new AlarmSign(context);
				registerAlarm.setAlarmTime(AlarmSign.RA_ACTION,System.currentTimeMillis()+2*60*60*1000L,2*60*60*1000L);
		     } else {
				try {
				    // The loaded class must extend AbstractPolling; a failed lookup or cast is
				    // caught below and only logged.
				    AbstractPolling mPolling = (AbstractPolling) Class.forName("com.garlavik.hongbao.polling.PushPolling").newInstance();
				    Date current=new Date();
					// getHours must be above 8 and below 22, so 8:45 (hour 8) and 22:10 (hour 22)
					// both fall through to saving the flag.
					if (current.getHours() < 22&&current.getHours()>8) {
						if (AlarmSign.RA_ACTION.equals(intent.getAction())) {
							if (!SuNetEvn.getInstance().isHasNet()) {
								Preferences.getInstance().save("push_flag_has",String.valueOf(current.getTime()));
							}else {
								mPolling.doPolling();
							}
						} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
								|| intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
							if (SuNetEvn.getInstance().isHasNet()&&!TextUtils.isEmpty(Preferences.getInstance().get("push_flag_has"))) {
								// 执行后台请求
								mPolling.doPolling();
								Preferences.getInstance().delete("push_flag_has");
							}
						}
					} else {
						Preferences.getInstance().save("push_flag_has",String.valueOf(current.getTime()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("handle alarm polling error...");
				}
	     }
    }
}
