/*
 * Registers wake-up alarms with AlarmManager that broadcast an intent limited to this app's
 * package. It covers a default repeating polling alarm, custom repeating alarms and one-shot
 * broadcasts. Each PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so an intent
 * matching an earlier one reuses it and replaces that alarm.
 */
package com.garlavik.framework.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 闹钟注册工具：定时轮询的重复闹钟和单次广播闹钟
 */
public class AlarmSign {

    /**
     * 轮询闹钟的广播 action，由 AlarmReceiver 处理
     */
    public static final String RA_ACTION = "com.garlavik.framework.polling.RA_ACTION";

    /**
     * 默认轮询间隔 2 小时
     */
    private static final long DEFAULT_INTERVAL = 2 * 60 * 60 * 1000L;

    private Context context;
    private AlarmManager alarmManager;

    public AlarmSign(Context context) {
        this.context = context;
        // The AlarmManager is fetched once per instance and shared by all methods.
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 注册默认的轮询闹钟：2 小时后第一次，之后每 2 小时一次
     */
    public void setAlarmTime() {
        // Example: called at time T, the first broadcast comes at T plus 2 hours, then every 2
        // hours.
        setAlarmTime(RA_ACTION, System.currentTimeMillis() + DEFAULT_INTERVAL, DEFAULT_INTERVAL);
    }

    /**
     * Registers a repeating broadcast of action; a later call with the same action replaces it.
     */
    public void setAlarmTime(String action, long firstTime, long interval) {
        Intent intent = new Intent(action);
        // Setting the package keeps the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device, so firstTime must be given
        // in that clock.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, sender);
    }

    /**
     * Sends the broadcast once at triggerAt; a later call for the same action replaces the pending one.
     */
    public void setAlarmTimeOnce(Intent intent, long triggerAt) {
        intent.setPackage(context.getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // set fires once at or after triggerAt.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, sender);
    }
}
