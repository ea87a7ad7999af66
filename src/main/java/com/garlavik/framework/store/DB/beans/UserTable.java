/*
 * Keeps the saved login user as at most one row. The columns are defined once in COLUMNS, and both
 * createTable and saveUser build their SQL from it, so the column order there must match the value
 * array in saveUser. getUser rebuilds a BaseUser, plus an optional ThirdPartner, from the first
 * row. saveUser swaps the row inside a transaction. update and updateAutoLogin change flags on
 * whatever row exists, and booleans are stored as the integers 0 or 1.
 */
package com.garlavik.framework.store.DB.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlavik.framework.base.BaseUser;
import com.garlavik.framework.store.DB.Bean;
import com.garlavik.framework.thirdpartner.ThirdPartner;

/**
 * 保存当前登录用户，表里最多一行
 */
public class UserTable extends Bean {

    public static final String TABLE_NAME = "user";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String PASSWORD = "password";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACTIVE = "active";
    private static final String LOGIN = "login";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String PARTNER_TYPE = "partner_type";
    private static final String PARTNER_ACCESS_TOKEN = "partner_access_token";
    private static final String PARTNER_EXPIRES_TIME = "partner_expires_time";
    private static final String PARTNER_NICK_NAME = "partner_nick_name";

    /**
     * 当前版本的列（列名, 类型），建表和AlertUserTableUtils补列都用它
     */
    public static final String[][] COLUMNS = {
            {ID, "TEXT"},
            {NAME, "TEXT"},
            {PASSWORD, "TEXT"},
            {PHONE_NUMBER, "TEXT"},
            {ACCESS_TOKEN, "TEXT"},
            {ACTIVE, "INTEGER"},
            {LOGIN, "INTEGER"},
            {AUTO_LOGIN, "INTEGER"},
            {PARTNER_TYPE, "INTEGER"},// 没有第三方登录时为null
            {PARTNER_ACCESS_TOKEN, "TEXT"},
            {PARTNER_EXPIRES_TIME, "TEXT"},
            {PARTNER_NICK_NAME, "TEXT"}
    };

    private UserTable() {
        super();
    }

    private static class UserTableHolder {
        private static UserTable instance = new UserTable();
    }

    public static UserTable getInstance() {
        return UserTableHolder.instance;
    }

    @Override
    public void createTable() {
        // The output starts "CREATE TABLE IF NOT EXISTS user (id TEXT, name TEXT, ..." with
        // columns in COLUMNS order. The schema has no primary key, so the one-row rule depends
        // entirely on saveUser deleting first.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
        for (int i = 0; i < COLUMNS.length; i++) {
            if (i != 0) {
                sql.append(", ");
            }
            sql.append(COLUMNS[i][0]).append(" ").append(COLUMNS[i][1]);
        }
        sql.append(");");
        db.execSql(sql.toString());
    }

    /**
     * 没有保存过用户时返回null
     */
    public BaseUser getUser() {
        BaseUser user = null;
        // Columns are found by name with getColumnIndex, so the read does not depend on their
        // order in the table.
        Cursor cursor = db.getDb().rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 1", null);
        try {
            if (cursor.moveToFirst()) {
                user = new BaseUser();
                user.setId(cursor.getString(cursor.getColumnIndex(ID)));
                user.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                user.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
                user.setPhoneNumber(cursor.getString(cursor.getColumnIndex(PHONE_NUMBER)));
                user.setAccessToken(cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN)));
                // Any stored value other than 1 becomes false.
                user.setActive(cursor.getInt(cursor.getColumnIndex(ACTIVE)) == 1);
                user.setLogin(cursor.getInt(cursor.getColumnIndex(LOGIN)) == 1);
                user.setAutoLogin(cursor.getInt(cursor.getColumnIndex(AUTO_LOGIN)) == 1);
                int typeIndex = cursor.getColumnIndex(PARTNER_TYPE);
                // A NULL partner_type marks a user without a third-party login, which is what
                // saveUser writes when getPartner is null. Otherwise all four partner columns are
                // read into a new ThirdPartner.
                if (!cursor.isNull(typeIndex)) {
                    ThirdPartner partner = new ThirdPartner();
                    partner.setPartnerType(cursor.getInt(typeIndex));
                    partner.setAccessToken(cursor.getString(cursor.getColumnIndex(PARTNER_ACCESS_TOKEN)));
                    partner.setExpiresTime(cursor.getString(cursor.getColumnIndex(PARTNER_EXPIRES_TIME)));
                    partner.setNickName(cursor.getString(cursor.getColumnIndex(PARTNER_NICK_NAME)));
                    user.setPartner(partner);
                }
            }
        } finally {
            cursor.close();
        }
        return user;
    }

    /**
     * 替换掉之前保存的用户
     */
    public void saveUser(BaseUser user) {
        ThirdPartner partner = user.getPartner();
        SQLiteDatabase database = db.getDb();
        // The delete and the insert share one transaction, so a failure between them keeps the
        // previous user instead of leaving an empty table.
        database.beginTransaction();
        try {
            // Clearing every row first is what keeps the table at one user.
            database.execSQL("DELETE FROM " + TABLE_NAME);
            StringBuilder sql = new StringBuilder("INSERT INTO " + TABLE_NAME + " (");
            for (int i = 0; i < COLUMNS.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(COLUMNS[i][0]);
            }
            // Twelve placeholders, one per COLUMNS entry. Adding a column means extending COLUMNS,
            // this string and the value array together.
            sql.append(") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // 顺序和COLUMNS一致
            database.execSQL(sql.toString(), new Object[]{
                    user.getId(),
                    user.getName(),
                    user.getPassword(),
                    user.getPhoneNumber(),
                    user.getAccessToken(),
                    user.isActive() ? 1 : 0,
                    user.isLogin() ? 1 : 0,
                    user.isAutoLogin() ? 1 : 0,
                    partner == null ? null : partner.getPartnerType(),
                    partner == null ? null : partner.getAccessToken(),
                    partner == null ? null : partner.getExpiresTime(),
                    partner == null ? null : partner.getNickName()
            });
            // Without this call endTransaction rolls back. These statements call SQLiteDatabase
            // directly, so an SQLException skips this line, undoes the delete and reaches the
            // caller instead of being logged.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * logout为true时把保存的用户标为未登录，false时标为已登录
     */
    public void update(boolean logout) {
        // The flag is inverted: logout true writes 0 and false writes 1. With no WHERE clause it
        // updates every row, which is at most the one user, and does nothing when none is saved.
        db.execSql("UPDATE " + TABLE_NAME + " SET " + LOGIN + " = ?", logout ? 0 : 1);
    }

    public void updateAutoLogin(boolean autoLogin) {
        // Same whole-table update as above, for the auto_login flag.
        db.execSql("UPDATE " + TABLE_NAME + " SET " + AUTO_LOGIN + " = ?", autoLogin ? 1 : 0);
    }
}
