/*
 * Collects request parameters in insertion order for Tao800API to turn into a query string or
 * JSON. getParamList returns the live internal list, so later appends show up in it.
 */
package com.garlavik.hongbao.config;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数构造器，按添加顺序保存键值对
 */
public class ParamBuilder {

    private final List<NameValuePair> mParamList = new ArrayList<NameValuePair>();

    public ParamBuilder() {
    }

    // 添加参数，同名参数会被替换；null 记为空串
    public void append(String key, Object value) {
        NameValuePair pair = new BasicNameValuePair(key, value == null ? "" : String.valueOf(value));
        // A linear search keeps a replaced pair at its old position: appending a, b, then a again
        // yields a (new value), b.
        for (int i = 0; i < mParamList.size(); i++) {
            if (mParamList.get(i).getName().equals(key)) {
                mParamList.set(i, pair);
                return;
            }
        }
        mParamList.add(pair);
    }

    public List<NameValuePair> getParamList() {
        return mParamList;
    }
}
