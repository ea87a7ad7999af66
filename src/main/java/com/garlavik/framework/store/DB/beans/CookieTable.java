/*
 * Stores session cookies in one table keyed by name and domain, so saving a cookie with an
 * existing name and domain overwrites it. Lookups read every row, newest first, through getAll and
 * filter in Java with matches. matches accepts a stored domain for the queried host and any of its
 * subdomains. Removal uses the same match, then deletes each hit by its exact stored key.
 */
package com.garlavik.framework.store.DB.beans;

import android.database.Cursor;

import com.garlavik.framework.auth.SessionCookie;
import com.garlavik.framework.store.DB.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录返回的会话cookie，按 name + domain 各存一条
 */
public class CookieTable extends Bean {

    public static final String TABLE_NAME = "cookie";

    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";

    private CookieTable() {
        super();
    }

    private static class CookieTableHolder {
        private static CookieTable instance = new CookieTable();
    }

    public static CookieTable getInstance() {
        return CookieTableHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + NAME + " TEXT, "
                + VALUE + " TEXT, "
                + DOMAIN + " TEXT, "
                + PATH + " TEXT, "
                + "PRIMARY KEY (" + NAME + ", " + DOMAIN + "));";
        db.execSql(sql);
    }

    /**
     * 同名同域的cookie被替换
     */
    public void saveCookie(SessionCookie cookie) {
        // On a primary-key clash, REPLACE deletes the old row and inserts a new one. The cookie
        // therefore gets a fresh rowid and becomes the newest entry for getAll.
        String sql = "REPLACE INTO " + TABLE_NAME + " (" + NAME + ", " + VALUE + ", " + DOMAIN + ", " + PATH + ") values (?, ?, ?, ?)";
        db.execSql(sql, cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath());
    }

    /**
     * 取最近存入的、对domain有效的cookie：存的域（去掉开头的"."）等于domain或是domain的上级域；没有时返回null
     */
    public SessionCookie getCookieByDomain(String domain) {
        for (SessionCookie cookie : getAll()) {
            if (matches(cookie.getDomain(), domain)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * 删除对domain有效的所有cookie
     */
    public void removeCookieByDomain(String domain) {
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + NAME + " = ? AND " + DOMAIN + " = ?";
        for (SessionCookie cookie : getAll()) {
            if (matches(cookie.getDomain(), domain)) {
                // Deletes by the stored domain, not the queried one, so a row saved as
                // ".example.com" is removed when asked for "a.example.com".
                db.execSql(sql, cookie.getName(), cookie.getDomain());
            }
        }
    }

    private static boolean matches(String cookieDomain, String domain) {
        if (cookieDomain == null || domain == null) {
            return false;
        }
        String d = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
        // A stored domain of just "." strips to empty, and without this check the suffix "." would
        // match almost any host.
        if (d.length() == 0) {
            return false;
        }
        return domain.equalsIgnoreCase(d) || domain.toLowerCase().endsWith("." + d.toLowerCase());
    }

    // 最近存入的在前
    private List<SessionCookie> getAll() {
        List<SessionCookie> list = new ArrayList<SessionCookie>();
        // rowid DESC puts the most recently inserted rows first, which is what makes
        // getCookieByDomain return the newest match.
        Cursor cursor = db.getDb().rawQuery("SELECT " + NAME + ", " + VALUE + ", " + DOMAIN + ", " + PATH
                + " FROM " + TABLE_NAME + " ORDER BY rowid DESC", null);
        try {
            while (cursor.moveToNext()) {
                SessionCookie cookie = new SessionCookie();
                cookie.setCookieName(cursor.getString(0));
                cookie.setCookieValue(cursor.getString(1));
                cookie.setDomain(cursor.getString(2));
                cookie.setPath(cursor.getString(3));
                list.add(cookie);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
