/*
 * Holds one guide-page entry built from a JSON object. The constructor reads each scalar with opt*
 * getters, so a missing key gives an empty string, 0 or false instead of an exception. It copies
 * appSchemes into a list only when that array is present and non-empty.
 */
package com.garlavik.hongbao.beans;

import com.garlavik.framework.develop.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导购页对象
 */
public class Site implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;
    /// 导购地址
    public String scripts;
    /// 网站名称
    public String siteName;
    /// 当前版本号
    public int siteVersionLine;
    /// 下载应用地址
    public String appDownloadUrl;
    /// 下载导购页地址
    public String selfDownloadUrl;
    /// 下载控制
    public int downloadAppControl;
    /// 是否启用独代本地控制
    public boolean enableLocalAppControl;
    /// 应用路径
    public List<String> appSchemes;

    public Site(JSONObject obj) {
        scripts = obj.optString("scripts");
        siteName = obj.optString("siteName");
        siteVersionLine = obj.optInt("siteVersionLine");
        appDownloadUrl = obj.optString("appDownloadUrl");
        selfDownloadUrl = obj.optString("selfDownloadUrl");
        downloadAppControl = obj.optInt("downloadAppControl");
        enableLocalAppControl = obj.optBoolean("enableLocalAppControl");
        try {
            JSONArray schemes = obj.optJSONArray("appSchemes");
            // appSchemes stays null when the key is absent, is not an array, or is empty, so
            // readers must check for null before iterating.
            if (schemes != null && schemes.length() != 0) {
                appSchemes = new ArrayList<String>(schemes.length());
                int length = schemes.length();
                for (int i = 0; i < length; i++) {
                    appSchemes.add(schemes.getString(i));
                }
            }
        } catch (JSONException e) {
            // A failure inside the loop is only logged, which leaves appSchemes holding the
            // entries added before it.
            LogUtil.w(e);
        }
    }
}
