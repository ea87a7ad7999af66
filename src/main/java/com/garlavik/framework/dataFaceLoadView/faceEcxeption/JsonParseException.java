/*
 * Checked exception for a failed JSON parse, built either from a message or from the underlying
 * cause so that the original error stays attached.
 */
package com.garlavik.framework.dataFaceLoadView.faceEcxeption;

/**
 * json解析失败，作为错误回调给FaceCallBack.onCallBackErr
 */
public class JsonParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
