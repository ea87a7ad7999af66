/*
 * Lets callers get or replace the Handler an object posts work through.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap;

import android.os.Handler;

public interface HandlerWrap {
    Handler getHandler();

    void setHandler(Handler handler);
}
