/*
 * Parsing contract: parse receives a cursor setting, a result callback and an extra string, and
 * getSelfValue builds a T from one JSON object and may throw JSONException.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;

import org.json.JSONException;
import org.json.JSONObject;

public interface FaceParseable<T> {


    public void parse(LoadCursorSetting loadCursorSetting, FaceCallBack faceCallBack, String extra) ;


    /** 从jsonObj 里面，parse，填充自己
     */
    public T getSelfValue(JSONObject jsonObject) throws JSONException;

}
