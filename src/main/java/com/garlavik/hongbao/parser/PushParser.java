/*
 * Turns push-message JSON into PushMessage lists. The two public methods use the same per-item
 * mapping and differ only in the shape of their input: parserPushMessage reads the "topics" array
 * of a JSON object, while parserPushMessageByArray reads a top-level JSON array. Both return null
 * when StringUtil.isEmpty holds for the input. When parsing fails part-way, both keep whatever
 * items were built before the error.
 */
package com.garlavik.hongbao.parser;

import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.beans.PushMessage;
import com.garlavik.hongbao.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushParser {


    /**
     * 解析推送消息
     */
    public static List<PushMessage> parserPushMessage(String str) {
        // Null is returned only when StringUtil.isEmpty(str) holds, so callers must tell that
        // apart from an empty list.
        List<PushMessage> mPushMessages = null;
        if (StringUtil.isEmpty(str)) {
            return mPushMessages;
        }
        // Fallback result if the JSON cannot be parsed or has no usable "topics" array: an
        // immutable empty list, so callers must not add to it.
        mPushMessages = Collections.emptyList();
        PushMessage mPushMessage;
        try {
            JSONObject jsonObject = new JSONObject(str);
            // getJSONArray throws when "topics" is missing or is not an array; that lands in the
            // catch, and the empty fallback is returned.
            JSONArray array = jsonObject.getJSONArray("topics");
            mPushMessages = new ArrayList<PushMessage>();
            for (int i = 0; (array != null) && (i < array.length()); i++) {
                JSONObject dataRow = array.getJSONObject(i);
                mPushMessage = new PushMessage();
                // Keys read with getString are required, and a missing one throws and stops the
                // loop. For example, with three topics where the third has no "title", the result
                // holds the first two.
                mPushMessage.type = dataRow.getString("type");
                mPushMessage.setId(dataRow.getString("id"));
                mPushMessage.data = dataRow.getString("data");
                mPushMessage.title = dataRow.getString("title");
                mPushMessage.message = dataRow.getString("message");
                mPushMessage.imageUrl = dataRow.getString("imgurl");
                // Keys read with opt are optional: show_model defaults to 0, and say and
                // push_image default to an empty string.
                mPushMessage.showModel = dataRow.optInt("show_model");
                mPushMessage.detail = dataRow.optString("say");
                mPushMessage.pushImage = dataRow.optString("push_image");
                // Times are converted by DateUtil.getTimeMillis, which is called even when the key
                // is absent, with optString's default.
                mPushMessage.startTime = DateUtil.getTimeMillis(dataRow.optString("begin_time"));
                mPushMessage.endTime = DateUtil.getTimeMillis(dataRow.optString("end_time"));
                mPushMessage.dateTime = DateUtil.getTimeMillis(dataRow.optString("datetime"));
                mPushMessages.add(mPushMessage);

            }

        } catch (Exception e) {
            // Errors are only printed; the method returns a list, partial or empty, instead of
            // throwing.
            e.printStackTrace();

        }
        return mPushMessages;
    }

    /**
     * Uses the same mapping as parserPushMessage, but str must itself be a JSON array; an object
     * here fails at once and yields the immutable empty list.
     */
    public static List<PushMessage> parserPushMessageByArray(String str) {
        List<PushMessage> mPushMessages = null;
        if (StringUtil.isEmpty(str)) {
            return mPushMessages;
        }
        mPushMessages = Collections.emptyList();
        PushMessage mPushMessage;
        try {
            JSONArray array = new JSONArray(str);
            // From here on the result is mutable, and a failure part-way returns the items added
            // before it.
            mPushMessages = new ArrayList<PushMessage>();
            for (int i = 0; (array != null) && (i < array.length()); i++) {
                JSONObject dataRow = array.getJSONObject(i);
                mPushMessage = new PushMessage();
                mPushMessage.type = dataRow.getString("type");
                mPushMessage.setId(dataRow.getString("id"));
                mPushMessage.data = dataRow.getString("data");
                mPushMessage.title = dataRow.getString("title");
                mPushMessage.message = dataRow.getString("message");
                mPushMessage.imageUrl = dataRow.getString("imgurl");
                mPushMessage.showModel = dataRow.optInt("show_model");
                mPushMessage.detail = dataRow.optString("say");
                mPushMessage.pushImage = dataRow.optString("push_image");
                mPushMessage.startTime = DateUtil.getTimeMillis(dataRow.optString("begin_time"));
                mPushMessage.endTime = DateUtil.getTimeMillis(dataRow.optString("end_time"));
                mPushMessage.dateTime = DateUtil.getTimeMillis(dataRow.optString("datetime"));
                mPushMessages.add(mPushMessage);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return mPushMessages;
    }


}
