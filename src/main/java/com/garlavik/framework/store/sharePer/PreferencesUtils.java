/*
 * Static helpers over the app's default SharedPreferences; each call fetches the preferences again
 * through the application instance. Strings and ints are read with fixed defaults and written
 * synchronously with commit. A list of strings is stored as a Java-serialized object turned into
 * Base64 text under a string key, and is read back the same way in reverse.
 */
package com.garlavik.framework.store.sharePer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用默认 SharedPreferences 的静态读写工具
 */
public class PreferencesUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
    }

    /**
     * 没有该key时返回空串
     */
    public static String getString(String key) {
        // The empty string also means "missing", so a stored empty value can't be told apart from
        // no value.
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        // commit writes on the calling thread before returning, and its boolean result is dropped.
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * 没有该key时返回0
     */
    public static int getInteger(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static void putInteger(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    /**
     * 读出storeStreamFromList存的列表；没有或解析失败时返回null
     */
    @SuppressWarnings("unchecked")
    public static List<String> paserStream(String key) {
        String stream = getString(key);
        // An empty string, whether missing or stored, means there is nothing to parse.
        if (stream.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stream, Base64.DEFAULT)));
            // The cast is unchecked. Any exception while decoding or reading is logged and turned
            // into null.
            List<String> list = (List<String>) ois.readObject();
            ois.close();
            return list;
        } catch (Exception e) {
            LogUtil.w(e);
            return null;
        }
    }

    /**
     * 列表序列化后以Base64文本存在key下
     */
    public static void storeStreamFromList(List<String> list, String key) {
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            // Copying into an ArrayList fixes the serialized type whatever list the caller passes.
            // A null list throws inside the try and is only logged.
            oos.writeObject(new ArrayList<String>(list));
            oos.close();
            // Base64.DEFAULT output includes line breaks, which paserStream decodes with the same
            // flag.
            putString(key, Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }
}
