/*
 * Schedules and shows push reminders. setAlarm cleans expired entries from PushMessageTable, takes
 * the preset message and arms a one-shot AlarmSign alarm at its startTime; the alarm intent
 * targets PushReceiver.PUSH_ACTION and carries that message. showNotification posts the reminder,
 * and a tap on it opens SplashActivity with the message under periphery_from.
 */
package com.garlavik.hongbao.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.garlavik.framework.analytics.Analytics;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.util.AlarmSign;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.activities.SplashActivity;
import com.garlavik.hongbao.beans.PushMessage;
import com.garlavik.hongbao.db.PushMessageTable;
import com.garlavik.hongbao.receiver.PushReceiver;
import com.garlavik.hongbao.staticKey.AnalyticsInfo;

/**
 * 推送信息管理Util
 *
 */
public class PushAlarmUtils {

    /**
     * 设置推送的定时
     */
    public static void setAlarm() {

        try {
            PushMessageTable msgTable = PushMessageTable.getInstance();

            // 移除过时未执行的推送
            msgTable.removeExpireMsg();

            // 获取预设的推送
            PushMessage msg = msgTable.getPresetMsg();

            if (null != msg) {
                Intent intent = new Intent(PushReceiver.PUSH_ACTION);
                intent.putExtra("push_msg_key", msg);

                AlarmSign alarmSign = new AlarmSign(Tao800Application.getInstance());
                // One message is armed per call, the one getPresetMsg returns; any exception from
                // the table or the alarm is logged and swallowed.
                alarmSign.setAlarmTimeOnce(intent, msg.startTime);
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }

    }

    /**
     * 显示提醒Notification
     *
     * @param requestCode PendingIntent 的请求码
     * @param tickertext 推送通知显示内容
     * @param aPushMsg 推送内容
     * @param image 推送图片，为空时显示普通样式
     */
    public static void showNotification(final int requestCode, String tickertext, final PushMessage aPushMsg, Bitmap image) {

        // Records the shown push in analytics.
        Analytics.onEvent(Tao800Application.getInstance(), AnalyticsInfo.EVENT_POLL, "d:" + aPushMsg.getId());
        Analytics.flush();

        Notification notification;

        // 是否显示图片推送
        if (image != null) {
            // The image style uses a custom RemoteViews layout holding the app icon and the
            // bitmap; title and message are not set on it.
            notification = new Notification();
            notification.icon = R.drawable.icon;
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_ALL;
            // 设置notification状态
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            RemoteViews contentView = new RemoteViews(Tao800Application.getInstance().getPackageName(),
                    R.layout.layer_notification);
            contentView.setImageViewResource(R.id.image, R.drawable.icon);
            contentView.setImageViewBitmap(R.id.ad_image, image);
            notification.contentView = contentView;
        } else {
            notification = new Notification(R.drawable.icon, tickertext, System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_ALL; // 提示全部默认值 铃音,
            // 震动
            notification.flags = Notification.FLAG_AUTO_CANCEL; // 可消除
        }

        // 设置点击消息栏后，跳转页面
        Intent intent = new Intent();
        intent.putExtra("periphery_from", aPushMsg);
        intent.setClass(Tao800Application.getInstance(), SplashActivity.class);

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same requestCode and intent
        // gets its extras replaced, so earlier notifications sharing the requestCode open the
        // newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(Tao800Application.getInstance(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (image == null) {
            // 无图片时，显示普通样式的推送
            notification.setLatestEventInfo(Tao800Application.getInstance(), aPushMsg.title, aPushMsg.message,
                    contentIntent);
        } else {
            // Without setLatestEventInfo, the tap intent has to be put on the field directly.
            notification.contentIntent = contentIntent;
        }

        // 显示通知
        NotificationManager mNotificationManager = (NotificationManager) Tao800Application.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time in milliseconds cast to int, so calls made in different
        // milliseconds post separate entries instead of replacing the previous one.
        mNotificationManager.notify((int) System.currentTimeMillis(), notification);

    }

}
