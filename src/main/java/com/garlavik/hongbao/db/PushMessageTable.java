/*
 * Keeps push messages in a SQLite table so that preset messages wait there until their start time,
 * and so that a message seen before can be recognised by its unique id. hasPushMsg is the entry
 * check: it looks the message up through getMsg, stores not-yet-started ones through save, and
 * reports whether the notification should be held back. Every read goes through paserPushMessage,
 * which turns cursor rows into PushMessage objects. Rows are cleaned up by end time, by a list of
 * ids still online, or all at once.
 */
package com.garlavik.hongbao.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.Bean;
import com.garlavik.hongbao.beans.PushMessage;
import com.garlavik.hongbao.util.Zhe800Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推送消息的数据库
 * 推送消息存入数据库，一是预设消息在数据库中存储，二是用于推送消息的去重
 */
public class PushMessageTable extends Bean {


    private static final String TABLE_NAME = "push_message";

    /**
     * Id column; the table declares no key or unique constraint on it, so save can add a second
     * row with the same id, and lookups take whichever row the query returns first.
     */
    private static final String UNIQUE_ID = "u_id";

    //消息的实体类型
    private static final String TYPE = "type";

    //解析实体内容可能需要用到的额外字段
    private static final String DATA = "data";

    //消息的标题
    private static final String TITLE = "title";

    //消息的图片url
    private static final String IMGURL = "imgurl";

    //消息的主标题
    private static final String MESSAGE = "message";

    //消息的子标题
    private static final String DETAIL = "detail";

    //消息的展现方式
    private static final String SHOW_MODE = "mode";

    //消息的时间
    private static final String START_TIME = "start_time";

    /**
     * Compared with the current epoch milliseconds in removeExpireMsg; rows at or before now are
     * deleted.
     */
    private static final String END_TIME = "end_time";

    /**
     * Stored and read back, but used in no query here.
     */
    private static final String DATE_TIME = "date_time";

    //推送消息的图片
    private static final String PUSH_IMAGE = "push_image";


    /**
     * The holder class is initialised by the JVM only on first use, so the instance is created
     * lazily, once, and shared by every caller.
     */
    public static PushMessageTable getInstance() {
        return PushMessageTableHolder.instance;
    }

    private PushMessageTable() {
        super();
    }

    private static class PushMessageTableHolder {
        private static PushMessageTable instance = new PushMessageTable();
    }

    @Override
    public void createTable() {

        // IF NOT EXISTS lets this run on every start without failing; LONG gives the time columns
        // numeric affinity in SQLite, so the start and end time comparisons below are numeric.
        String sql = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" ("
                + UNIQUE_ID + " TEXT, "// 唯一id
                + TYPE + " TEXT, "
                + DATA + " TEXT, "
                + TITLE + " TEXT, "
                + IMGURL + " TEXT, "
                + MESSAGE + " TEXT, "
                + DETAIL + " TEXT, "
                + SHOW_MODE + " INTEGER, "
                + START_TIME + " LONG, "
                + END_TIME + " LONG, "
                + DATE_TIME + " LONG, "
                + PUSH_IMAGE + " TEXT);";
        db.execSql(sql);
    }

    /**
     * 检查推送消息是否存在（未开始的消息会存入数据库）
     */
    public boolean hasPushMsg(PushMessage pushMessage) {
        // Returns false only for a non-null message that is not in the table and is inside its
        // time window, meaning it should be shown; a null, stored, future or expired message gives
        // true.
        boolean result = false;
        if (pushMessage == null) {
            result = false;
        } else if (getMsg(pushMessage.getUniqueId()) != null) {
            //消息在数据库得中存在
            LogUtil.d("push meg ----> 消息在数据库中存在 id = " + pushMessage.getUniqueId());
            result = true;
        } else {
            LogUtil.d("push meg ----> 消息在数据库中不存在 id = " + pushMessage.getUniqueId());
            // Default for an unseen message; only the in-window branch clears it.
            result = true;
            if (pushMessage.isRest()) {
                LogUtil.d("push meg ----> 消息是未开始的  id = " + pushMessage.getUniqueId());
                // A future message is stored so that later calls find it through getMsg and
                // getPresetMsg can serve it.
                save(pushMessage);
            } else if (pushMessage.isNow()) {
                //在消息的推送时间内,发出通知
                LogUtil.d("push meg ----> 消息在有效期内,应该弹出 id = " + pushMessage.getUniqueId());
                // The in-window message is not saved here, so a repeat call with the same id
                // returns false again unless it is stored some other way.
                result = false;
            } else {
                LogUtil.d("push meg ----> 消息过期了，不应该弹出 id = " + pushMessage.getUniqueId());
            }
        }
        return result;
    }

    /**
     * 存入数据库
     */
    public void save(PushMessage pushMessage) {
        try {
            String sql = "INSERT INTO " + TABLE_NAME
                    + " (" + UNIQUE_ID + ", "
                    + TYPE + ", "
                    + DATA + ", "
                    + TITLE + ", "
                    + IMGURL + ", "
                    + MESSAGE + ", "
                    + DETAIL + ", "
                    + SHOW_MODE + ", "
                    + START_TIME + ", "
                    + END_TIME + ", "
                    + DATE_TIME + ", "
                    + PUSH_IMAGE + " )"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
            // Binds the twelve values in the same order as the column list; any exception is only
            // logged, so the caller gets no signal that the insert failed.
            db.getDb().execSQL(sql, new Object[]{
                    pushMessage.getUniqueId(),
                    pushMessage.type,
                    pushMessage.data,
                    pushMessage.title,
                    pushMessage.imageUrl,
                    pushMessage.message,
                    pushMessage.detail,
                    pushMessage.showModel,
                    pushMessage.startTime,
                    pushMessage.endTime,
                    pushMessage.dateTime,
                    pushMessage.pushImage
            });
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }

    /**
     * 按id取数据库中的消息
     */
    public PushMessage getMsg(String piushMessageId) {
        PushMessage pushMessage = null;
        // A null or empty id skips the query and returns null.
        if (!TextUtils.isEmpty(piushMessageId)) {
            Cursor cursor = db.getDb().query(TABLE_NAME, null, UNIQUE_ID + " = ?", new String[]{piushMessageId}, null, null, null);
            // paserPushMessage already closes the cursor, so the close below is a second close of
            // the same cursor.
            List<PushMessage> pushMessageList = paserPushMessage(cursor);
            if (cursor != null)
                cursor.close();
            if (!Zhe800Util.isEmpty(pushMessageList))
                pushMessage = pushMessageList.get(0);
        }
        return pushMessage;
    }

    /**
     * 取到最近将要开始的预设消息
     */
    public PushMessage getPresetMsg() {
        // Keeps rows starting now or later, sorted ascending by start time and limited to one;
        // e.g. rows starting at now+5 min and now+1 h give the now+5 min row.
        Cursor cursor = db.getDb().query(TABLE_NAME, null, START_TIME + " >= ? ", new String[]{System.currentTimeMillis() + ""}, null, null, START_TIME, " 1");

        List<PushMessage> pushMessages = paserPushMessage(cursor);
        if (cursor != null)
            cursor.close();
        // Null when no upcoming message is stored.
        return !Zhe800Util.isEmpty(pushMessages) ? pushMessages.get(0) : null;
    }

    /**
     * cursor --> pushMessage
     */
    private List<PushMessage> paserPushMessage(Cursor cursor) {
        // The shared immutable empty list is returned when there are no rows, so callers must not
        // add to the result.
        List<PushMessage> pushMessageList = Collections.emptyList();
        if (cursor != null && cursor.moveToFirst()) {
            pushMessageList = new ArrayList<PushMessage>(cursor.getCount());
            try {
                do {
                    PushMessage pushMessage = new PushMessage();
                    // Columns are found by name, so their order in createTable does not matter
                    // here.
                    pushMessage.setId(cursor.getString(cursor.getColumnIndex(UNIQUE_ID)));
                    pushMessage.type = cursor.getString(cursor.getColumnIndex(TYPE));
                    pushMessage.data = cursor.getString(cursor.getColumnIndex(DATA));
                    pushMessage.title = cursor.getString(cursor.getColumnIndex(TITLE));
                    pushMessage.imageUrl = cursor.getString(cursor.getColumnIndex(IMGURL));
                    pushMessage.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                    pushMessage.detail = cursor.getString(cursor.getColumnIndex(DETAIL));
                    pushMessage.showModel = cursor.getInt(cursor.getColumnIndex(SHOW_MODE));
                    pushMessage.startTime = cursor.getLong(cursor.getColumnIndex(START_TIME));
                    pushMessage.endTime = cursor.getLong(cursor.getColumnIndex(END_TIME));
                    pushMessage.dateTime = cursor.getLong(cursor.getColumnIndex(DATE_TIME));
                    pushMessage.pushImage = cursor.getString(cursor.getColumnIndex(PUSH_IMAGE));
                    pushMessageList.add(pushMessage);
                } while (cursor.moveToNext());
            } finally {
                // Closes the cursor even when reading a row throws; the exception still reaches
                // the caller.
                cursor.close();
            }
        } else {
            if (cursor != null)
                cursor.close();
        }
        return pushMessageList;
    }


    //清除消息
    /**
     * 清除过期的消息
     */
    public int removeExpireMsg() {
        // Returns the number of deleted rows; a message whose end time equals now already counts
        // as expired.
        return db.getDb().delete(TABLE_NAME, END_TIME + " <= ? ", new String[]{System.currentTimeMillis() + ""});
    }

    /**
     * 清除已经下线的消息（不在给定列表中的消息）
     */
    public void removeOffMsg(List<PushMessage> onlineMsg) {
        try {
            // A null or empty list deletes nothing rather than clearing the table.
            if (!Zhe800Util.isEmpty(onlineMsg)) {
                int size = onlineMsg.size();
                String s = "";
                Object[] ids = new Object[size];
                // One placeholder per message, with ids bound in the same order; e.g. three
                // messages give "?,?,?".
                for (int i = 0; i < size; i++) {
                    if (i != 0) {
                        s = s + ",";
                    }
                    s = s + "?";
                    ids[i] = onlineMsg.get(i).getUniqueId();
                }
                if (!Zhe800Util.isNull(s)) {
                    s = "DELETE FROM " + TABLE_NAME + " WHERE " + UNIQUE_ID + " NOT IN (" + s + ")";
                    LogUtil.d("push remove off msg --> sql = " + s);
                    // Removes every row whose id is not in the list, including stored preset
                    // messages that have not started yet.
                    db.getDb().execSQL(s, ids);
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }

    //清除所有本地缓存
    public boolean removeAll() {
        // Deletes every row; the result is whatever db.execSql reports.
        String sql = "DELETE FROM " + TABLE_NAME;
        return db.execSql(sql);
    }
}
