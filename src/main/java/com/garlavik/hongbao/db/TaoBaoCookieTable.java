/*
 * Keeps one cookie object in a SQLite table as a Base64 string of its Java serialization, next to
 * the time it was saved. saveCookieData parses a JSON string into a TaoBaoCookie, passes it to
 * save, and then records the current time in preferences. save empties the table before inserting,
 * so after it there is a single row. getTaoBaoCookie reads the rows back through paserData, which
 * decodes and deserializes each one, and returns the first.
 */
package com.garlavik.hongbao.db;

import android.database.Cursor;
import android.util.Base64;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.Bean;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.beans.TaoBaoCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TaoBaoCookieTable extends Bean {

    public static final String TABLE_NAME = "tb_taobao_cookie";

    private static final String SAVE_TIME = "save_time";
    private static final String TAOBAO_DATA = "taobao_data";

    private TaoBaoCookieTable() {
        super();
    }

    private static class TaoBaoCookieTableHolder {
        private static TaoBaoCookieTable instance = new TaoBaoCookieTable();
    }

    public static TaoBaoCookieTable getInstance() {
        return TaoBaoCookieTableHolder.instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + SAVE_TIME + " TEXT, "// 最后一次存储时间
                + TAOBAO_DATA + " TEXT);";
        db.execSql(sql);
    }

    public void saveCookieData(String data){
        try {
            // An empty string is skipped; invalid JSON throws a JSONException, which is logged
            // below, and nothing is saved.
            if (!StringUtil.isEmpty(data)) {
                JSONObject cookie = new JSONObject(data);
                if (cookie != null) {
                    TaoBaoCookie taobao = new TaoBaoCookie(cookie);
                    if (taobao != null) {
                        save(taobao);
                        // Written once save returns, whatever its boolean result.
                        PreferencesUtils.putString("taobao_cookie_time", String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }

    public boolean save(TaoBaoCookie taoBaoCookie) {
        boolean result = false;
        // The table has no primary or unique key, so the REPLACE below finds no conflict and acts
        // as a plain insert; this clearing step is what keeps a single row.
        if(getCount() != 0) {
            removeAll();
        }
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(taoBaoCookie);
            oos.flush();
            oos.close();
            bao.close();
            // Base64 turns the binary serialized form into text for the TEXT column.
            String taoBaoCookieStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
            String sql = StringUtil.simpleFormat("replace into %s (" + SAVE_TIME + ", " + TAOBAO_DATA + ") values (?,?)", TABLE_NAME);
            // The save time is the current epoch milliseconds, bound into a TEXT column.
            result = db.execSql(sql, System.currentTimeMillis(), taoBaoCookieStream);
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return result;
    }


    public TaoBaoCookie getTaoBaoCookie() {
        TaoBaoCookie taoBaoCookie = null;
        try {
            String sql = "SELECT * FROM " + TABLE_NAME;
            Cursor cursor = db.getDb().rawQuery(sql, null);
            List<TaoBaoCookie> taobaoCookieList = paserData(cursor);
            // An empty table gives null; a decode, deserialization or cast failure is logged and
            // also gives null.
            if (StringUtil.isEmpty(taobaoCookieList)) {
                return null;
            }
            taoBaoCookie = taobaoCookieList.get(0);
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return taoBaoCookie;
    }


    private List<TaoBaoCookie> paserData(Cursor cursor) throws Exception{
        List<TaoBaoCookie> taobaoCookieList = Collections.emptyList();
        if(cursor != null && cursor.moveToFirst()) {
            taobaoCookieList = new ArrayList<TaoBaoCookie>(cursor.getCount());
            try {
                do {

                    // Reverses save: Base64 decode, readObject, then cast; a stored object of
                    // another class throws ClassCastException out of this method after the finally
                    // block closes the cursor.
                    String taoBaoStr = cursor.getString(cursor.getColumnIndex(TAOBAO_DATA));
                    ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(taoBaoStr, Base64.DEFAULT));
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    Object cookie = ois.readObject();
                    bis.close();
                    ois.close();
                    taobaoCookieList.add((TaoBaoCookie) cookie);

                }while(cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else {
            if(cursor != null)
                cursor.close();
        }
        return taobaoCookieList;
    }


    public int getCount() {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        Cursor cursor = db.getDb().rawQuery(sql, null);
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds; the cursor is not
        // checked for null.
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
