/*
 * Key-value table with one row per key, each stamped with its save time in milliseconds. This
 * class creates the table and deletes rows older than a given number of days by comparing
 * save_time with now minus that many days.
 */
package com.garlavik.framework.store.DB.beans;

import com.garlavik.framework.store.DB.Bean;

/**
 * 数据库里的键值缓存，每行带存入时间
 */
public class KeyValue extends Bean {

    public static final String TABLE_NAME = "key_value";

    private static final String KEY = "k";
    private static final String VALUE = "v";
    private static final String SAVE_TIME = "save_time";

    private KeyValue() {
        super();
    }

    private static class KeyValueHolder {
        private static KeyValue instance = new KeyValue();
    }

    public static KeyValue getInstance() {
        return KeyValueHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + KEY + " TEXT PRIMARY KEY, "
                + VALUE + " TEXT, "
                + SAVE_TIME + " LONG);";// 存入时间，毫秒
        db.execSql(sql);
    }

    /**
     * 删除存入已超过days天的数据
     */
    public void removeExpired(int days) {
        // With days 0 the cutoff is now, so every row saved before this instant is removed. The
        // long literal keeps the product from overflowing int.
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        db.execSql("DELETE FROM " + TABLE_NAME + " WHERE " + SAVE_TIME + " < ?", before);
    }
}
