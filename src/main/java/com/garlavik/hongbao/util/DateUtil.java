/*
 * Turns server timestamps and millisecond strings into day checks and display text. getTimeMillis
 * is the single parser the other methods build on, and its 0 result also means no valid time.
 * Formats are created per call because SimpleDateFormat keeps mutable state.
 */
package com.garlavik.hongbao.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：服务器时间格式为 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtil {

    public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 服务器时间转毫秒；空或格式不对时返回 0
     */
    public static long getTimeMillis(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return 0;
        }
        try {
            // Parsed in the device's default time zone, so the same text gives different millis on
            // devices set to different zones.
            return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.CHINA).parse(serverTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 今天的日期串，如 20240131
     */
    public static String getYearConcatDay() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * 毫秒文本表示的时间是否是今天；空时为 false
     */
    public static boolean isCurrentDay(String millisText) {
        if (TextUtils.isEmpty(millisText)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Compares calendar days, not a 24-hour window: 23:59 yesterday and 00:01 today differ
        // though only two minutes apart. Non-numeric text makes parseLong throw
        // NumberFormatException.
        return format.format(new Date(Long.parseLong(millisText))).equals(format.format(new Date()));
    }

    /**
     * 服务器时间是否还在将来；空或格式不对时为 false
     */
    public static boolean afterNow(String time) {
        return getTimeMillis(time) > System.currentTimeMillis();
    }

    /**
     * 专场剩余时间，如 "剩余3天"、"剩余5小时"、"剩余20分钟"；已结束或时间不对时返回 ""
     */
    public static String getBrandReminTime(String endTime) {
        // An empty or unparsable end time gives 0, so remain is negative and "" is returned.
        long remain = getTimeMillis(endTime) - System.currentTimeMillis();
        if (remain <= 0) {
            return "";
        }
        // Whole units are rounded down: 2 days 23 hours shows 2 days, and 59 minutes 59 seconds
        // shows 59 minutes.
        if (remain >= DAY) {
            return "剩余" + remain / DAY + "天";
        }
        if (remain >= HOUR) {
            return "剩余" + remain / HOUR + "小时";
        }
        // 不足一分钟也显示 1 分钟
        return "剩余" + Math.max(1, remain / MINUTE) + "分钟";
    }

    /**
     * 红包列表的时间文字：kind 0 创建时间，1 过期时间，日期部分显示为 yyyy-MM-dd；
     * 解析不了的时间原样显示，null 显示为空
     */
    public static String getHongBaoTimeValue(String time, int kind) {
        String label = kind == 0 ? "创建时间：" : "过期时间：";
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long millis = getTimeMillis(time);
        // Here 0 means the text did not parse, so the raw string follows the label unchanged.
        if (millis == 0) {
            return label + time;
        }
        return label + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
