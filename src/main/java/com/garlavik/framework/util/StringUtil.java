/*
 * Null-tolerant emptiness checks for strings, collections and maps, plus stream-to-text and
 * String.format helpers; every method is static and keeps no state.
 */
package com.garlavik.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

/**
 * 字符串与集合判空、读流等常用方法
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 空、全空白或文本 "null" 都算没有值
     */
    public static boolean isNull(String str) {
        // Unlike isEmpty, blank text such as "  " counts as no value here; the "null" match is
        // exact and case-sensitive, so "NULL" still counts as a value.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * 把整个流按 UTF-8 读成字符串，读完关闭流
     */
    public static String getFromStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once after the loop, not per chunk, keeps multi-byte UTF-8 characters that
            // straddle two 4096-byte reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static String simpleFormat(String fmt, Object... args) {
        return String.format(fmt, args);
    }
}
