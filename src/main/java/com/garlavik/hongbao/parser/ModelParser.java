/*
 * Turns JSON array text into model objects by type code. Each element goes to the matching model's
 * JSONObject constructor, and results come back as a plain List<Object> that callers cast.
 */
package com.garlavik.hongbao.parser;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.beans.HongBao;
import com.garlavik.hongbao.beans.ReceiveAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类型码把 JSON 数组文本解析成对象列表：112 收货地址，135 红包
 */
public class ModelParser {

    public static final int TYPE_RECEIVE_ADDRESS = 112;
    public static final int TYPE_HONG_BAO = 135;

    /**
     * Bad JSON or an unknown type gives the rows parsed so far (an empty list at worst), never null.
     */
    public static List<Object> parseAsJSONArray(String jsonArrayText, int modelType) {
        List<Object> list = new ArrayList<Object>();
        // 读资产失败时调用方会传 null
        if (StringUtil.isEmpty(jsonArrayText)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonArrayText);
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object, such as a bare number, throws here and ends
                // parsing through the catch below.
                JSONObject obj = array.getJSONObject(i);
                switch (modelType) {
                    case TYPE_RECEIVE_ADDRESS:
                        list.add(new ReceiveAddress(obj));
                        break;
                    case TYPE_HONG_BAO:
                        list.add(new HongBao(obj));
                        break;
                    // The type is checked inside the loop, so an empty array returns an empty list
                    // without logging, while a non-empty one logs once and stops.
                    default:
                        LogUtil.w("unknown model type: " + modelType);
                        return list;
                }
            }
        } catch (JSONException e) {
            LogUtil.w(e);
        }
        return list;
    }
}
