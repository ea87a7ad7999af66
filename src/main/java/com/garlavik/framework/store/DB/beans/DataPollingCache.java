/*
 * Caches the last body fetched for each polled URL, one row per URL, with its Last-Modified text
 * and save time. save overwrites the whole row. load and getLastModifiedGMT both read a single
 * value through getColumn. removeExpired trims rows by age in days.
 */
package com.garlavik.framework.store.DB.beans;

import android.database.Cursor;

import com.garlavik.framework.store.DB.Bean;

/**
 * 轮询url最近一次取到的内容及其Last-Modified，按url存一行
 */
public class DataPollingCache extends Bean {

    public static final String TABLE_NAME = "dpc";

    private static final String URL = "url";
    private static final String DATA = "data";
    private static final String LAST_MODIFIED = "last_modified";
    private static final String EXPIRES = "expires";
    private static final String SAVE_TIME = "save_time";

    private DataPollingCache() {
        super();
    }

    private static class DataPollingCacheHolder {
        private static DataPollingCache instance = new DataPollingCache();
    }

    public static DataPollingCache getInstance() {
        return DataPollingCacheHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + URL + " TEXT PRIMARY KEY, "
                + DATA + " TEXT, "
                + LAST_MODIFIED + " TEXT, "// GMT时间文本，下次请求的If-Modified-Since
                + EXPIRES + " TEXT, "
                + SAVE_TIME + " LONG);";// 存入时间，毫秒
        db.execSql(sql);
    }

    /**
     * 没有缓存时返回null
     */
    public String load(String url) {
        return getColumn(url, DATA);
    }

    public void save(String url, String data) {
        // Passing nulls clears any earlier Last-Modified and expires values for this URL, because
        // the REPLACE writes the full row.
        save(url, data, null, null);
    }

    public void save(String url, String data, String lastModifiedGMT, String expires) {
        String sql = "REPLACE INTO " + TABLE_NAME + " (" + URL + ", " + DATA + ", " + LAST_MODIFIED + ", "
                + EXPIRES + ", " + SAVE_TIME + ") values (?, ?, ?, ?, ?)";
        // The save time is stamped in milliseconds, the unit removeExpired compares against.
        db.execSql(sql, url, data, lastModifiedGMT, expires, System.currentTimeMillis());
    }

    public String getLastModifiedGMT(String url) {
        return getColumn(url, LAST_MODIFIED);
    }

    /**
     * 删除存入已超过days天的缓存
     */
    public void removeExpired(int days) {
        // The 24L forces long arithmetic, so large day counts don't overflow int. Example: days 7
        // gives a cutoff 604800000 ms before now.
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        db.execSql("DELETE FROM " + TABLE_NAME + " WHERE " + SAVE_TIME + " < ?", before);
    }

    private String getColumn(String url, String column) {
        String value = null;
        // The column name is concatenated into the SQL, and the callers here pass only this
        // class's own column constants; the URL is a bound argument.
        Cursor cursor = db.getDb().rawQuery("SELECT " + column + " FROM " + TABLE_NAME + " WHERE " + URL + " = ?", new String[]{url});
        try {
            // Only the first row is read; URL is the primary key, so there is at most one.
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return value;
    }
}
