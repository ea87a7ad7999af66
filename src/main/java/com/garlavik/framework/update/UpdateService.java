/*
 * Decides from a server JSON response whether to offer a newer app version. It then downloads the
 * package on a background thread, shows progress in a notification built from the caller's
 * UpdateBuilder layout, and launches the system installer when done. checkVersionSync only parses
 * and compares against the installed version code and a stored "don't remind" tag. preDownload
 * starts the thread that runs download, which owns the notification from start to success or
 * failure.
 */
package com.garlavik.framework.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.sharePer.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：检查服务器上的新版本，下载安装包（通知栏显示进度）后启动安装
 */
public class UpdateService {

    private static final String CHANNEL_ID = "update";

    private static UpdateService instance;

    /**
     * Lazy, synchronized creation; the instance has no fields, so sharing it shares no state.
     */
    public static synchronized UpdateService getInstance() {
        if (instance == null) {
            instance = new UpdateService();
        }
        return instance;
    }

    /**
     * 解析 checkconfig 返回中的 version 对象：
     * {"version":{"version_code":N,"version_name":"x","url":"...","description":"...","must_update":false}}。
     * 没有比当前版本更新的版本时返回null；用户在当前版本上选了不再提示（"no_update_notice_tag"
     * 存的是当时的版本名）时，非强制升级也返回null。
     */
    public RemoteStableVersion.Partner checkVersionSync(String json) {
        try {
            JSONObject version = new JSONObject(json).optJSONObject("version");
            if (version == null) {
                return null;
            }
            RemoteStableVersion.Partner partner = new RemoteStableVersion.Partner();
            // The opt getters give 0, "" or false for missing fields instead of throwing, so a
            // version object without version_code reads as 0 and is rejected below.
            partner.versionCode = version.optInt("version_code");
            partner.versionName = version.optString("version_name");
            partner.url = version.optString("url");
            partner.description = version.optString("description");
            partner.mustUpdate = version.optBoolean("must_update");

            Application app = Application.getInstance();
            // Example: with installed code 12, a server code of 12 returns null, while 13 goes on
            // to the tag check.
            if (partner.versionCode <= app.getVersionCode()) {
                return null;
            }
            String noticeTag = PreferencesUtils.getString("no_update_notice_tag");
            // A must_update version ignores the user's dismissal. Otherwise a tag equal to the
            // running version name, for example "1.2" while running "1.2", suppresses the prompt.
            // A missing tag reads as "" and matches only an empty version name.
            if (!partner.mustUpdate && noticeTag.equals(app.getVersionName())) {
                return null;
            }
            return partner;
        } catch (JSONException e) {
            LogUtil.w(e);
            return null;
        }
    }

    /**
     * 在后台线程下载安装包到 installFileName，下载结束后启动安装。
     * 地址取 builder.downloadUrl，没有时取 partner.url。
     */
    public void preDownload(Activity activity, final UpdateBuilder builder) {
        // The thread keeps the application context, not the activity.
        final Context context = activity.getApplicationContext();
        // A downloadUrl set on the builder takes priority over the URL from the server.
        final String url = builder.downloadUrl != null ? builder.downloadUrl : builder.partner.url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(context, url, builder);
            }
        }).start();
    }

    private void download(Context context, String url, UpdateBuilder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O notifications need a channel; creating it again with the same id does
            // not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, builder.downloadStr,
                    NotificationManager.IMPORTANCE_LOW));
        }
        // The notification id comes from the file name, so every progress update replaces the same
        // notification entry.
        int notifyId = builder.installFileName.hashCode();
        manager.notify(notifyId, buildNotification(context, builder, builder.downloadStr, 0, true));

        // Saved under the app's external files directory with the builder's file name, overwriting
        // any earlier file of that name.
        File file = new File(context.getExternalFilesDir(null), builder.installFileName);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Any status other than 200 becomes an IOException and takes the failure path below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed, http " + conn.getResponseCode());
            }
            // getContentLength returns -1 when the size is unknown, and progress then stays 0
            // until completion.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // 进度变化时才刷新通知
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Notifying only when the whole percent changes limits a download to about 100
                    // updates.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        manager.notify(notifyId, buildNotification(context, builder, builder.downloadStr, progress, true));
                    }
                }
            } finally {
                // The file output closes first, then the network input and the connection, even
                // when the read loop throws.
                out.close();
                in.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtil.w(e);
            // The partial file is deleted, and the notification switches to failMsg and stops
            // being ongoing.
            file.delete();
            manager.notify(notifyId, buildNotification(context, builder, builder.failMsg, 0, false));
            return;
        }

        // The success notification shows 100 percent and can be dismissed, because ongoing is
        // false.
        manager.notify(notifyId, buildNotification(context, builder, builder.successMsg, 100, false));
        // 启动安装
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The file goes out as a file URI with the Android package MIME type.
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    // 用 builder 给的布局显示图标、文字和进度
    private Notification buildNotification(Context context, UpdateBuilder builder, String text, int progress,
                                           boolean ongoing) {
        // All layout, view ids and images come from the builder; the bar is determinate with a
        // maximum of 100.
        RemoteViews views = new RemoteViews(context.getPackageName(), builder.notifyLayout);
        views.setImageViewResource(builder.imageViewId, builder.imageId);
        views.setTextViewText(builder.notificationTvId, text);
        views.setProgressBar(builder.progressBarId, 100, progress, false);
        // Before Android O the Builder constructor without a channel is used.
        Notification.Builder nb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        // autoCancel is the opposite of ongoing, so a finished notification disappears when tapped
        // while a running one stays.
        return nb.setSmallIcon(builder.iconId)
                .setContent(views)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
    }
}
