/*
 * Database-backed key-value settings where each row may carry an absolute expiry in epoch seconds,
 * with 0 meaning never. save overwrites by key, and get hides expired values on read without
 * deleting them. getDefault substitutes a fallback when get returns null, and delete removes a
 * key.
 */
package com.garlavik.framework.store.DB.beans;

import android.database.Cursor;

import com.garlavik.framework.store.DB.Bean;

/**
 * 数据库里的键值设置，可带过期时间（秒，绝对时间；0为不过期）
 */
public class Preferences extends Bean {

    public static final String TABLE_NAME = "preferences";

    private static final String KEY = "k";
    private static final String VALUE = "v";
    private static final String EXPIRES = "expires";

    private Preferences() {
        super();
    }

    private static class PreferencesHolder {
        private static Preferences instance = new Preferences();
    }

    public static Preferences getInstance() {
        return PreferencesHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + KEY + " TEXT PRIMARY KEY, "
                + VALUE + " TEXT, "
                + EXPIRES + " LONG);";// 过期时间，秒；0为不过期
        db.execSql(sql);
    }

    public void save(String key, String value) {
        // Expiry 0 is the never-expires value that get checks first.
        save(key, value, 0);
    }

    /**
     * expires为过期的绝对时间，单位秒（now/1000 + expires_in）
     */
    public void save(String key, String value, long expires) {
        db.execSql("REPLACE INTO " + TABLE_NAME + " (" + KEY + ", " + VALUE + ", " + EXPIRES + ") values (?, ?, ?)",
                key, value, expires);
    }

    /**
     * 没有或已过期时返回null
     */
    public String get(String key) {
        String value = null;
        Cursor cursor = db.getDb().rawQuery("SELECT " + VALUE + ", " + EXPIRES + " FROM " + TABLE_NAME + " WHERE " + KEY + " = ?",
                new String[]{key});
        try {
            if (cursor.moveToFirst()) {
                long expires = cursor.getLong(1);
                // Expiry seconds are compared with currentTimeMillis divided by 1000. Example:
                // expires 1000 stays valid while now is 999 seconds, and from second 1000 on get
                // returns null.
                if (expires == 0 || expires > System.currentTimeMillis() / 1000L) {
                    value = cursor.getString(0);
                }
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    public String getDefault(String key, String def) {
        String value = get(key);
        // A stored value is returned as is, even when empty; only a missing or expired key gives
        // def.
        return value == null ? def : value;
    }

    public void delete(String key) {
        db.execSql("DELETE FROM " + TABLE_NAME + " WHERE " + KEY + " = ?", key);
    }
}
