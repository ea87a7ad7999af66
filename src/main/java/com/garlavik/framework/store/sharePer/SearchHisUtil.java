/*
 * Keeps a recent-search history of at most 60 distinct strings in a static list, newest first. The
 * list is loaded lazily from preferences, and a HashSet copy of it is used for duplicate checks.
 * addToList first calls getDBList if the set is missing. It then prepends the new entry, drops the
 * oldest once past the cap, and writes the whole list back.
 */
package com.garlavik.framework.store.sharePer;

import com.garlavik.hongbao.staticKey.PreferencesKeys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchHisUtil {

    static List<String> list;
    static final int MAX = 60;
    static HashSet<String>set;

    /**
     * 获取本地数据
     */
    public static List<String> getDBList() {
        // The list and set are built together only here, so the set always mirrors the list after
        // the first call.
        if (list == null) {
            list = PreferencesUtils.paserStream(PreferencesKeys.SearchAllString);
            if (list == null) {
                list = new ArrayList<>();
            }
            set = new HashSet<>();
            for (String str:list){
                set.add(str);
            }
        }
        return list;
    }


    public static void addToList(String newKey){


        if(set == null){
            getDBList();
        }

        if(!set.contains(newKey)) {
            list.add(0, newKey);
            set.add(newKey);
            // The tail of the list is the oldest entry, so it is removed from both the list and
            // the set to keep them in step; for example, the 61st add evicts the earliest
            // surviving search.
            if (list.size() > MAX) {
                set.remove(list.remove(list.size() - 1));
            }

            PreferencesUtils.storeStreamFromList(list, PreferencesKeys.SearchAllString);
        }

    }

}
