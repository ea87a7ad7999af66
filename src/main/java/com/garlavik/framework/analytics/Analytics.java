/*
 * Collects custom events as text lines in a shared in-memory list and writes them to LogUtil in
 * batches. onEvent formats a line, appends it under the list's lock and triggers flush() once 20
 * lines are queued. flush() swaps the list out under the same lock and logs each line after the
 * header from the IAnalyticsInfo given to setAnalyticsInfo. onResume and onPause together turn a
 * page visit into a "page" event with its duration.
 */
package com.garlavik.framework.analytics;

import android.app.Activity;
import android.content.Context;

import com.garlavik.framework.develop.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义统计：事件先攒在内存里，flush 时连同日志头一起写到 LogUtil
 */
public class Analytics {

    /**
     * 攒够这么多条自动 flush
     */
    private static final int BATCH_SIZE = 20;

    private static IAnalyticsInfo analyticsInfo;
    private static final List<String> events = new ArrayList<String>();

    private static String resumedPage;
    private static long resumedTime;

    public static IAnalyticsInfo getAnalyticsInfo() {
        return analyticsInfo;
    }

    public static void setAnalyticsInfo(IAnalyticsInfo info) {
        analyticsInfo = info;
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, new String[0]);
    }

    /**
     * One line per event: time, event name, then the "key:value" params, separated by "|".
     */
    public static void onEvent(Context context, String event, String... params) {
        StringBuilder line = new StringBuilder();
        line.append(System.currentTimeMillis()).append('|').append(event);
        for (String param : params) {
            line.append('|').append(param);
        }
        boolean full;
        synchronized (events) {
            events.add(line.toString());
            // The 20th queued event triggers a flush; fewer lines stay in memory until flush() is
            // called.
            full = events.size() >= BATCH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    /**
     * 记录页面进入时间，onPause 时记一条页面停留事件
     */
    public static void onResume(Activity activity) {
        resumedPage = activity.getClass().getSimpleName();
        resumedTime = System.currentTimeMillis();
    }

    public static void onPause(Activity activity) {
        String page = activity.getClass().getSimpleName();
        if (page.equals(resumedPage)) {
            // Duration is in milliseconds: resumed at 1000 and paused at 4000 gives "t:3000".
            // Clearing resumedPage stops a second onPause from logging the visit twice.
            onEvent(activity, "page", "p:" + page, "t:" + (System.currentTimeMillis() - resumedTime));
            resumedPage = null;
        }
    }

    /**
     * 立即写出攒着的事件，日志头来自 setAnalyticsInfo 设置的信息
     */
    public static void flush() {
        List<String> batch;
        synchronized (events) {
            if (events.isEmpty()) {
                return;
            }
            // Copying and clearing inside the lock means the lock is not held while lines are
            // written to the log.
            batch = new ArrayList<String>(events);
            events.clear();
        }
        // The header is taken once per flush, so every line in a batch carries the header current
        // at flush time, not at event time; with no info set it is empty.
        String header = analyticsInfo == null ? "" : analyticsInfo.getLogHeader();
        for (String line : batch) {
            LogUtil.d("analytics " + header + " " + line);
        }
    }
}
