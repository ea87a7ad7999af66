/*
 * Shared header map passed to WebView loads, holding one X-Requested-With entry with a null value.
 */
package com.garlavik.framework.util;

import java.util.HashMap;

public class WebViewHeadSetting {
	public static HashMap headMap = new HashMap();
	
	static {
		headMap.put("X-Requested-With", null);
	}
}
