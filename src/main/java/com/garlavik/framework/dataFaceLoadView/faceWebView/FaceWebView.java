/*
 * Sets up a WebView with JavaScript and DOM storage, then checks cookies against a locally stored
 * Taobao cookie record. Each constructor runs the same steps: settings first, then an age check
 * that may start a background refresh and loads the record into taoBaoCookie, then a blacklist
 * check that reads that record and may clear every WebView cookie. callHandler runs public
 * two-string methods by name when the InvokeLocal annotation lists them, and single-argument
 * loadUrl always adds the shared headers.
 */
package com.garlavik.framework.dataFaceLoadView.faceWebView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.framework.util.WebViewHeadSetting;
import com.garlavik.hongbao.beans.TaoBaoCookie;
import com.garlavik.hongbao.db.TaoBaoCookieTable;
import com.garlavik.hongbao.util.UpdateUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * webview的超类
 * 
 */
public class FaceWebView extends WebView {
	/**
	 * 标记是否第一次执行javascript报错
	 */
	private boolean isFirstError = true;

	/**
	 * Filled by checkCookieTimeOut and read by checkCookies; a null record skips the blacklist
	 * check.
	 */
	protected TaoBaoCookie taoBaoCookie;
	public JSCallBack getmJSCallBack() {
		return mJSCallBack;
	}

	/**
	 * Pages reach the object as WebViewJavascriptBridge.
	 */
	public void setJSCallBack(JSCallBack mJSCallBack) {
		this.mJSCallBack = mJSCallBack;
		addJavascriptInterface(mJSCallBack, "WebViewJavascriptBridge");
	}

	private JSCallBack mJSCallBack;

	public FaceWebView(Context context) {
		super(context);
		initViews();
	}

	public FaceWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FaceWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}


	/**
	 * checkCookies reads taoBaoCookie, which checkCookieTimeOut loads, so the time check must run
	 * first.
	 */
	private void initViews() {
		initWebSettings();
		//检查cookie是否过期
		checkCookieTimeOut();
		//检查cookie
		checkCookies();
	}

	/**
	 * 检查webview的cookie中是否含有黑名单中的url
	 */
	private void checkCookies() {
		if (taoBaoCookie == null || !taoBaoCookie.cookie_cet || null == taoBaoCookie.cookieBlackMap || taoBaoCookie.cookieBlackMap.size() == 0)
			return;
		HashMap<String, String> cookieBlackMap = taoBaoCookie.cookieBlackMap;
		CookieManager cookieManager = CookieManager.getInstance();
		// 如果webview的cookie 里面有黑名单的key，则全部删除cookie
		Set<String> keySet = cookieBlackMap.keySet();
		boolean isHas = false;
		if (keySet != null) {
			// Each key is used as a URL, and the first key that has any cookie clears all cookies
			// and ends the loop.
			for (String key : keySet) {
				if (key != null) {
					String cookie = cookieManager.getCookie(key);
					if (cookie != null) {
						LogUtil.d("删除 webview cookie delete  all  dev01");
						cookieManager.removeAllCookie();
						cookieManager.removeSessionCookie();
						cookieManager.removeExpiredCookie();
						isHas = true;
						break;
					}
				}
			}
		}
		if (isHas) {
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * 检查cookie过期
	 */
	private void checkCookieTimeOut() {
		// cookie失效的统计，以天为单位
		String taobaoTime = PreferencesUtils.getString("taobao_cookie_time");
		// A refresh starts when no timestamp is saved or the timestamp is at least 86,400,000 ms
		// (one day) away in either direction. This path casts the context, so it needs an
		// Activity.
		if (StringUtil.isEmpty(taobaoTime) || Math.abs(System.currentTimeMillis() - Long.valueOf(taobaoTime)) >= 24 * 3600 * 1000) {
			// request Taobao cookie
			UpdateUtil.checkBackgroundDate((Activity) getContext(), false, true);
		}
		//读取本地保存的淘宝cookie
		taoBaoCookie = TaoBaoCookieTable.getInstance().getTaoBaoCookie();
	}

	/**
	 * 配置信息
	 */
	protected void initWebSettings() {
		setInitialScale(70);
		WebSettings settings = getSettings();
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		addJavascriptInterface(mJSCallBack, "WebViewJavascriptBridge");
	}

	public void callHandler(String method,String param1,String param2){
		InvokeLocal invokeLocal= getClass().getAnnotation(InvokeLocal.class);
		if (invokeLocal!=null){
			// Names are split on commas without trimming, so "a,b" allows a and b, but with "a, b"
			// a call for b is ignored.
			List<String> asList = Arrays.asList(invokeLocal.method().split(","));
			if (asList.contains(method)){
				try {
					// Only public methods taking exactly two Strings are found, and any failure is
					// logged and swallowed.
					Method	handlerMethod= getClass().getMethod(method, String.class,String.class);
						handlerMethod.invoke(this, param1,param2);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}

	@Override
	public void loadUrl(String url) {
		// Every single-argument load also sends WebViewHeadSetting.headMap as request headers.
		super.loadUrl(url, WebViewHeadSetting.headMap);
	}

}
