/*
 * Wraps Scroller.getCurrVelocity, which is available from API level 14, so callers read the
 * current scroll velocity through this annotated call.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.views.staggered;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}

}
