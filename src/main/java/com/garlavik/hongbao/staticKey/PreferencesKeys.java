/*
 * Holds shared-preference key names, here the key for search history.
 */
package com.garlavik.hongbao.staticKey;

public class PreferencesKeys {
    public static String SearchAllString = "search_all_string";//搜索记录
}
