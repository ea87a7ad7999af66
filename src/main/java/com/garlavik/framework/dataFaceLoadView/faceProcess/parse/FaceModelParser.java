/*
 * Turns a JSON text into a list of parsed items by cloning a prototype object taken from the load
 * setting and letting each clone fill itself from one JSON object. parseAsJSONArrayByObject reads
 * the array from inside a wrapping object and also hands back a header object.
 * parseAsJSONArrayByArray reads a top-level array and has no header. Both report through the
 * callback: onCallBackErr stops the parse, and onCallBackData delivers the list only once every
 * element has been read.
 */
package com.garlavik.framework.dataFaceLoadView.faceProcess.parse;

import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseCloneParse_0;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceEcxeption.JsonParseException;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.develop.Su;
import com.garlavik.framework.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析器,根据格式来解析数据
 */
public class FaceModelParser {
    /**
     * Codes sent to the callback: ERR_JSON_null for empty input, ERR_JSON for bad JSON or a missing
     * array, ERR_clone when the clone fails, and FROM_DOMAIN with the list on success. Returns true only after the success
     * callback.
     */
    public static boolean parseAsJSONArrayByObject(String result,
                                                   int viewKey,
                                                   LoadCursorSetting mLoadSetting,
                                                   FaceCallBack mFaceCallBack,
                                                   String parseKey) {
        if (StringUtil.isEmpty(result)) {
            //没有需要的东西
            if (mFaceCallBack != null) {
                mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON_null,null);
            }
            return false;
        }
        ArrayList<Object> list = new ArrayList<Object>();
        JSONObject obj;

        try {
            //若不以"{"开始,包装成json对象
            if (!result.startsWith("{")) {
                // Lets bare members be passed in: for example "objects":[{"a":1}],"meta":{}
                // becomes {"objects":[{"a":1}],"meta":{}} before parsing.
                result = new StringBuilder().append("{").append(result).append("}").toString();
            }
            obj = new JSONObject(result);
        } catch (Exception e) {
            //基本不会异常
            e.printStackTrace();
            LogUtil.w(e);
            if (mFaceCallBack != null) {
                mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                        new JsonParseException(e));
            }
            return false;
        }
        if (obj != null) {
            //解析第一层数据放入json对象中,或则没有key直接放到一个
            JSONArray dataObj = null;
            //这个就是这一层的头，比如meta就是在这一层
            JSONObject lashMapJson;
            try {
                // With no parseKey, both "objects" and "meta" are required, and
                // getJSONArray/getJSONObject throw if either is missing, which ends in ERR_JSON.
                // With a parseKey, the whole object becomes the header and optJSONArray gives null
                // when the key is missing or is not an array.
                if (parseKey == null) {
                    dataObj = obj.getJSONArray("objects");
                    //放到头另外处理
                    lashMapJson = obj.getJSONObject("meta");
                } else {
                   //放到头另外处理
                    lashMapJson = obj;
                    dataObj = obj.optJSONArray(parseKey);
                }
            } catch (JSONException e) {
                LogUtil.w(e);
                mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                        new JsonParseException(e));
                return false;
            }

            BaseCloneParse_0 mFaceParseCloneMode;
            // A null dataObj can only come from the parseKey branch, so a missing or non-array key
            // ends in the else branch below instead of an exception.
            if (dataObj != null) {
                final int l = dataObj.length();
                //取出原型对象,用于克隆
                // The prototype must extend BaseCloneParse_0, or this cast throws.
                mFaceParseCloneMode = (BaseCloneParse_0) mLoadSetting.getObj();
                BaseCloneParse_0 object;
                JSONObject jsobj;
                for (int i = 0; i < l; i++) {
                    //从一开始就是复制的
                    try {
                        // Each element is filled into its own clone, so the prototype itself is
                        // never passed to getSelfValue.
                        object = (BaseCloneParse_0) mFaceParseCloneMode.clone();
                    } catch (CloneNotSupportedException e) {
                        LogUtil.w(e);
                        mFaceCallBack.onCallBackErr(FaceCallBack.ERR_clone,
                                new JsonParseException(e));
                        return false;
                    }
                    try {
                        // getJSONObject throws for a non-object element, for example 5 in
                        // [{"a":1},5], so the whole parse returns false and the items read so far
                        // are never delivered.
                        jsobj = dataObj.getJSONObject(i);
                        if (jsobj != null) {
                            //这里object的成员直接从json中拿出来放入各自的属性中
                            object.getSelfValue(jsobj);
                        } else {
                            // A skipped element adds nothing to the list, so the list can be
                            // shorter than the array.
                            continue;
                        }
                        if (object != null) {
                            list.add(object);
                        }
                    } catch (JSONException e) {
                        LogUtil.w(e);
                        if (mFaceCallBack != null) {
                            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                                    new JsonParseException(e));
                        }
                        return false;
                    }
                }
            } else {
                Su.log(" 没有需要的对象json");
                mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                        new JsonParseException("没有需要的对象json"));
                return false;
            }
            // For {"objects":[{},{}],"meta":{"n":2}} with no parseKey, this passes a list of two
            // filled clones together with the meta object as the header.
            mFaceCallBack.onCallBackData(FaceCallBack.FROM_DOMAIN, list, lashMapJson);
            return true;
        } else {
            Su.log(" 没有需要的对象json");
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                    new JsonParseException("没有需要的对象json"));
        }
        return false;
    }

    //[{},{},{}]
    public static boolean parseAsJSONArrayByArray(String result,
                                                  int viewKey,
                                                  LoadCursorSetting mLoadSetting,
                                                  FaceCallBack mFaceCallBack) {
        // Empty input is reported as ERR_JSON_null with no exception, the same as in the object
        // version.
        if (StringUtil.isEmpty(result)) {
            //没有需要的东西
            if (mFaceCallBack != null) {
                mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON_null,null);
            }
            return false;
        }
        ArrayList<Object> list = new ArrayList<Object>();
        JSONArray array;
        JSONObject lastMapJson = null;
        try {
            //若不以"["开始,包装成json数组
            if (!result.startsWith("[")) {
                // A list of bare objects such as {"a":1},{"a":2} becomes [{"a":1},{"a":2}], and a
                // single object {"a":1} becomes a one-element array.
                result = new StringBuilder().append("[").append(result).append("]").toString();
            }
            array = new JSONArray(result);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(e);
            if (mFaceCallBack != null) {
                mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                        new JsonParseException(e));
            }
            return false;
        }
        if (array != null) {
            final int l = array.length();
            BaseCloneParse_0 mFaceParseCloneMode;
            BaseCloneParse_0 object;
            JSONObject jsobj;
            //取出原型对象,用于克隆
            mFaceParseCloneMode = (BaseCloneParse_0) mLoadSetting.getObj();
            for (int i = 0; i < l; i++) {
                //从一开始就是复制的
                try {
                    object = (BaseCloneParse_0) mFaceParseCloneMode.clone();
                } catch (CloneNotSupportedException e) {
                    LogUtil.w(e);
                    // Stops at the first element whose clone fails, so no data callback follows.
                    mFaceCallBack.onCallBackErr(FaceCallBack.ERR_clone, new JsonParseException(e));
                    return false;
                }
                try {
                    // A non-object element aborts with ERR_JSON and discards the earlier items.
                    jsobj = array.getJSONObject(i);
                    if (jsobj != null) {
                        //这里object的成员直接从json中拿出来放入各自的属性中
                        object.getSelfValue(jsobj);
                    } else {
                        continue;
                    }
                    if (object != null) {
                        list.add(object);
                    }
                } catch (JSONException e) {
                    LogUtil.w(e);
                    if (mFaceCallBack != null) {
                        mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                                new JsonParseException(e));
                    }
                    //结束都不往下走
                    return false;
                }
            }
        } else {
            Su.log(" 没有需要的对象json");
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_JSON,
                    new JsonParseException("没有需要的对象json"));
            return false;
        }
        // The header is always null here, because lastMapJson is never assigned after its
        // declaration.
        mFaceCallBack.onCallBackData(FaceCallBack.FROM_DOMAIN, list, lastMapJson);
        return true;
    }
}
