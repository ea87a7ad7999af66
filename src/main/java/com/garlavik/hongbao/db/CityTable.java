/*
 * Singleton over the city table. The first getInstance call constructs the only instance, and the
 * constructor fills the table from the bundled text file when it holds no rows. Seeding therefore
 * runs at most once per process, and only on an empty table. Lookups go through getCityByName,
 * which matches the stored name exactly.
 */
package com.garlavik.hongbao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.Bean;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.beans.City;

import java.io.IOException;
import java.io.InputStream;

/**
 * 城市表（只读查询），表空时从 assets/data/city.txt（每行 "id,名字"）导入
 */
public class CityTable extends Bean {

    public static final String TABLE_NAME = "city";

    private static final String ID = "id";
    private static final String NAME = "name";

    private CityTable() {
        super();
        if (getCount() == 0) {
            seed();
        }
    }

    private static class CityTableHolder {
        /**
         * The holder class is initialized on first access, and class initialization runs once, so
         * concurrent first calls still share one instance.
         */
        private static CityTable instance = new CityTable();
    }

    public static CityTable getInstance() {
        return CityTableHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " TEXT, "
                + NAME + " TEXT);";// 不带"市"，如"北京"
        db.execSql(sql);
    }

    /**
     * 按名字精确查找，没有时返回null
     */
    public City getCityByName(String name) {
        City city = null;
        // The name is bound as an argument; String.valueOf turns a null name into the text "null",
        // so such a lookup searches for that word instead of throwing.
        Cursor cursor = db.getDb().rawQuery("SELECT " + ID + ", " + NAME + " FROM " + TABLE_NAME + " WHERE " + NAME + " = ?",
                new String[]{String.valueOf(name)});
        try {
            // If several rows share the name, only the first returned row is used.
            if (cursor.moveToFirst()) {
                city = new City(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return city;
    }

    private void seed() {
        String text;
        try {
            InputStream is = Application.getInstance().getAssets().open("data/city.txt");
            text = StringUtil.getFromStream(is);
            is.close();
        } catch (IOException e) {
            LogUtil.w(e);
            return;
        }
        SQLiteDatabase database = db.getDb();
        // All inserts share one transaction: an exception rolls back every row, so no half-filled
        // table is left behind, and rows are not committed one by one.
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + TABLE_NAME + " (" + ID + ", " + NAME + ") values (?, ?)";
            for (String line : text.split("\n")) {
                // Lines that do not split into exactly two comma parts, such as blank lines or
                // "1,a,b", are skipped; trimming also drops a trailing "\r" from CRLF line
                // endings.
                String[] parts = line.trim().split(",");
                if (parts.length == 2) {
                    database.execSQL(sql, new Object[]{parts[0].trim(), parts[1].trim()});
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private int getCount() {
        Cursor cursor = db.getDb().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
