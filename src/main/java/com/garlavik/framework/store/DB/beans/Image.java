/*
 * Indexes cached images, mapping a URL to a local file path with the save time in milliseconds.
 * The URL is the key, so each URL has one path. Only table creation and age-based cleanup are
 * defined here.
 */
package com.garlavik.framework.store.DB.beans;

import com.garlavik.framework.store.DB.Bean;

/**
 * 图片缓存索引（url 对应本地文件），每行带存入时间
 */
public class Image extends Bean {

    public static final String TABLE_NAME = "image";

    private static final String URL = "url";
    private static final String PATH = "path";
    private static final String SAVE_TIME = "save_time";

    private Image() {
        super();
    }

    private static class ImageHolder {
        private static Image instance = new Image();
    }

    public static Image getInstance() {
        return ImageHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + URL + " TEXT PRIMARY KEY, "
                + PATH + " TEXT, "
                + SAVE_TIME + " LONG);";// 存入时间，毫秒
        db.execSql(sql);
    }

    /**
     * 删除存入已超过days天的记录
     */
    public void removeExpired(int days) {
        // The cutoff is now minus days in milliseconds; for example, days 3 gives 259200000 ms
        // ago. Rows saved before it are deleted, but the files at their paths are not touched.
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        db.execSql("DELETE FROM " + TABLE_NAME + " WHERE " + SAVE_TIME + " < ?", before);
    }
}
