/*
 * Wraps one SQLite file in an SQLiteOpenHelper whose schema version is the app's version code, so
 * the first open after an app upgrade runs onUpgrade and passes the database to the registered
 * listener. Nothing creates tables here; callers build their own. Both execSql overloads open the
 * database lazily through getDb and turn an SQLException into a logged false. The listener must be
 * set before the first getDb call, or it will not see that upgrade.
 */
package com.garlavik.framework.store.DB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;

/**
 * 一个SQLite数据库；版本号取应用的versionCode，应用升级后首次打开时回调DatabaseOnUpgradeListener
 */
public class Database {

    private final SQLiteOpenHelper helper;
    private DatabaseOnUpgradeListener onUpgradeListener;

    public Database(Context context, String name) {
        helper = new SQLiteOpenHelper(context, name, null, Application.getInstance().getVersionCode()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // 表由各个Bean自己建
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener an upgrade passes silently, and the helper still records the
                // new version, so a listener set later never sees that upgrade.
                if (onUpgradeListener != null) {
                    onUpgradeListener.onUpgrade(db);
                }
            }
        };
    }

    /**
     * 第一次调用时才真正打开数据库（并在版本升高时触发onUpgrade）
     */
    public SQLiteDatabase getDb() {
        // getWritableDatabase opens the file, and runs onUpgrade if needed, only on the first
        // call; later calls reuse the open handle.
        return helper.getWritableDatabase();
    }

    /**
     * 执行sql，出错时记日志并返回false
     */
    public boolean execSql(String sql) {
        try {
            getDb().execSQL(sql);
            return true;
        } catch (SQLException e) {
            // Only SQLException is caught, and the boolean result is the caller's only sign of
            // failure.
            LogUtil.w(e, sql);
            return false;
        }
    }

    public boolean execSql(String sql, Object... bindArgs) {
        try {
            getDb().execSQL(sql, bindArgs);
            return true;
        } catch (SQLException e) {
            LogUtil.w(e, sql);
            return false;
        }
    }

    public void setOnUpgradeListener(DatabaseOnUpgradeListener onUpgradeListener) {
        this.onUpgradeListener = onUpgradeListener;
    }

    public interface DatabaseOnUpgradeListener {
        void onUpgrade(SQLiteDatabase db);
    }
}
