/*
 * Single entry point for list parsing that forwards to FaceModelParser by JSON layout, passing the
 * view key, cursor and callback through unchanged. Both methods return the parser's boolean as it
 * is.
 */
package com.garlavik.framework.dataFaceLoadView.faceProcess.parse;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;

/**
 * 解析的统一入口，按格式交给FaceModelParser
 */
public class FaceParesManganer {

    /**
     * {"objects":[...],"meta":{...}}，parseKey不为null时读取该key下的数组，整个对象作为头
     */
    public static boolean parseAsJSONArrayByObject(String json, int viewKey,
                                                   LoadCursorSetting mLoadSetting,
                                                   FaceCallBack mFaceCallBack,
                                                   String parseKey) {
        return FaceModelParser.parseAsJSONArrayByObject(json, viewKey, mLoadSetting, mFaceCallBack, parseKey);
    }

    /**
     * [{},{},{}]，没有头
     */
    public static boolean parseAsJSONArrayByArray(String json, int viewKey,
                                                  LoadCursorSetting mLoadSetting,
                                                  FaceCallBack mFaceCallBack) {
        // With no header there is no has_next to read, so this layout cannot use the header-based
        // MustLoadMoreType 1.
        return FaceModelParser.parseAsJSONArrayByArray(json, viewKey, mLoadSetting, mFaceCallBack);
    }
}
