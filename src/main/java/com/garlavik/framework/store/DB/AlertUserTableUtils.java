package com.garlavik.framework.store.DB;

import android.database.Cursor;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.store.DB.beans.UserTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 新版本启动时修改（alter）保存用户的表：补上旧表缺的列，保住已登录的用户；然后记下当前版本号
 */
public class AlertUserTableUtils {

    public static void alertUserTable() {
        // 表不存在时getInstance会按当前的列建好
        UserTable.getInstance();
        Database database = DatabaseManager.getInstance().openDatabase(AppConfig.DEFAULT_DATABASE);
        Set<String> columns = new HashSet<String>();
        Cursor cursor = database.getDb().rawQuery("PRAGMA table_info(" + UserTable.TABLE_NAME + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        // Each COLUMNS entry is read as {name, type}; e.g. {"a", "TEXT"} becomes ALTER TABLE with
        // ADD COLUMN a TEXT.
        for (String[] column : UserTable.COLUMNS) {
            if (!columns.contains(column[0])) {
                database.execSql("ALTER TABLE " + UserTable.TABLE_NAME + " ADD COLUMN " + column[0] + " " + column[1]);
            }
        }
        // Written last, so if an ALTER throws, the version code is not recorded.
        PreferencesUtils.putInteger("current_app_vison", Application.getInstance().getVersionCode());
    }
}
