/*
 * Base for table classes: every constructor opens the default database into db and then calls the
 * subclass's createTable.
 */
package com.garlavik.framework.store.DB;

import com.garlavik.framework.app.oSinfo.AppConfig;

/**
 * 数据库表的基类：打开默认数据库并建表
 */
public abstract class Bean {

    protected Database db;

    public Bean() {
        db = DatabaseManager.getInstance().openDatabase(AppConfig.DEFAULT_DATABASE);
        // Called from the base constructor before subclass field initializers run, so createTable
        // must not rely on subclass fields.
        createTable();
    }

    /**
     * 建表（CREATE TABLE IF NOT EXISTS）
     */
    public abstract void createTable();
}
