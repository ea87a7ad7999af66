/*
 * Holds one Site object in a SQLite table, stored as a Base64 string of its Java serialization
 * next to a save time supplied by the caller. save clears any existing row before inserting and
 * returns success as a boolean, only logging failures. getTaoBaoSite reads the rows back through
 * paserSite and returns the first, or null. Unlike save, the read path lets query and
 * deserialization exceptions reach the caller.
 */
package com.garlavik.hongbao.db;

import android.database.Cursor;
import android.util.Base64;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.Bean;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.beans.Site;
import com.garlavik.hongbao.util.Zhe800Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaoBaoSiteTable extends Bean {

    public static final String TABLE_NAME = "taobao_site";

    private static final String SITE_SAVE_TIME = "site_save_time";
    private static final String SITE_DATA = "site_data";

    private TaoBaoSiteTable() {
        super();
    }

    private static class TaoBaoSiteTableHolder {
        private static TaoBaoSiteTable instance = new TaoBaoSiteTable();
    }

    public static TaoBaoSiteTable getInstance() {
        return TaoBaoSiteTableHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + SITE_SAVE_TIME + " TEXT, "// 最后一次存储时间
                + SITE_DATA + " TEXT);";
        db.execSql(sql);
    }

    public boolean save(String saveTime, Site taoBaoSite) {
        boolean result = false;
        // The table has no key, so the REPLACE below inserts a new row; clearing first keeps only
        // one.
        if(getCount() != 0) {
            removeAll();
        }
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(taoBaoSite);
            oos.flush();
            oos.close();
            bao.close();
            String siteStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
            String sql = StringUtil.simpleFormat("replace into %s (" + SITE_SAVE_TIME + ", " + SITE_DATA + ") values (?,?)", TABLE_NAME);
            // saveTime is stored as the caller passed it, without parsing.
            result = db.execSql(sql, saveTime, siteStream);
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return result;
    }


    /**
     * Synchronized on the instance, but only reads are serialised this way; save is not
     * synchronized and can run at the same time.
     */
    public synchronized Site getTaoBaoSite() throws Exception {
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.getDb().rawQuery(sql, null);
        List<Site> taobaoSiteList = paserSite(cursor);
        // paserSite has already closed the cursor.
        return !Zhe800Util.isEmpty(taobaoSiteList) ? taobaoSiteList.get(0) : null;
    }


    private List<Site> paserSite(Cursor cursor) throws Exception{
        List<Site> siteList = Collections.emptyList();
        if(cursor != null && cursor.moveToFirst()) {
            siteList = new ArrayList<Site>(cursor.getCount());
            try {
                do{
                    String siteStr = cursor.getString(cursor.getColumnIndex(SITE_DATA));
                    ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(siteStr, Base64.DEFAULT));
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    // A stored object that is not a Site throws ClassCastException after the
                    // finally block closes the cursor.
                    Object site = ois.readObject();
                    bis.close();
                    ois.close();
                    siteList.add((Site) site);
                }while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else {
            if(cursor != null)
                cursor.close();
        }
        return siteList;
    }


    public int getCount() {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        Cursor cursor = db.getDb().rawQuery(sql, null);
        // COUNT(*) always yields one row, so reading column 0 after moveToFirst is valid.
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    //清楚所有
    public boolean removeAll() {
        String sql = "DELETE FROM " + TABLE_NAME;
        return db.execSql(sql);
    }
}
