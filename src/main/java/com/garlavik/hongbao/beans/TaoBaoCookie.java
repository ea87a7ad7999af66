/*
 * Reads cookie-handling settings from a JSON object: a flag for clearing expired cookies, an H5
 * flag string, a list of blocked URLs and a domain-to-cookie-name blacklist. Each collection stays
 * null unless the JSON holds a non-empty array for it.
 */
package com.garlavik.hongbao.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaoBaoCookie implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;
    /**
     * 是否清空过期COOKIE
     */
    public boolean cookie_cet;
    /**
     * 是否是H5二次平价的Flag
     */
    public String zhe800_h5_tyoe = "1";//1 默认值

    /**
     * COOKIE黑名单
     */
    public HashMap<String, String> cookieBlackMap;
    /**
     * URL黑名单
     */
    public ArrayList<String> urlBlackList;

    public TaoBaoCookie(JSONObject obj) throws JSONException {
        cookie_cet = obj.optBoolean("cookie_cet");
        zhe800_h5_tyoe = obj.optString("zhe800_h5_pj");
        if (obj.has("url_blacklist")) {
            JSONArray blackURLS = obj.optJSONArray("url_blacklist");
            if (blackURLS != null && blackURLS.length() > 0) {
                urlBlackList = new ArrayList<String>(blackURLS.length());
                for (int i = 0, size = blackURLS.length(); i < size; i++) {
                    // Elements are stored through toString, so a number or a nested object becomes
                    // its text form instead of failing.
                    urlBlackList.add(blackURLS.get(i).toString());
                }
            }
            if (obj.has("cookie_blacklist")) {
                JSONArray blackArr = obj.optJSONArray("cookie_blacklist");
                if (blackArr != null && blackArr.length() > 0) {
                    cookieBlackMap = new HashMap<String, String>(blackArr.length());
                    JSONObject entry;
                    for (int i = 0, size = blackArr.length(); i < size; i++) {
                        entry = blackArr.optJSONObject(i);
                        if (entry != null) {
                            String domain = entry.optString("domain");
                            String cookie_name = entry.optString("cookie_name");
                            // Keyed by domain, so a later entry with the same domain replaces the
                            // earlier cookie name. Entries that are not JSON objects are skipped,
                            // and a missing domain or cookie_name is stored as an empty string.
                            cookieBlackMap.put(domain, cookie_name);
                        }

                    }
                }
            }
        }
    }


}
