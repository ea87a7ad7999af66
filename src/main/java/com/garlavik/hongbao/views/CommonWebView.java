/*
 * A WebView preset with JavaScript, DOM storage and a script bridge, plus cookie handling for the
 * pages it loads. reLoad can refresh taoBaoCookie and clear WebView cookies when a black-map URL
 * has any. It then passes to loadWebUrl, which either loads with WebViewHeadSetting.headMap
 * headers or hands some links to an external viewer. setPassportCookie copies the stored session
 * cookie into the WebView. Several paths cast the constructor context to Activity, so it must be
 * one.
 */
package com.garlavik.hongbao.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlavik.framework.auth.SessionCookie;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.framework.util.WebViewHeadSetting;
import com.garlavik.hongbao.beans.TaoBaoCookie;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.db.TaoBaoCookieTable;
import com.garlavik.hongbao.util.UpdateUtil;

import java.util.HashMap;
import java.util.Iterator;

public class CommonWebView extends WebView {

	private Context mContext;
	private TaoBaoCookie taoBaoCookie;
	
	public CommonWebView(Context context) {
		super(context);
		init(context);
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		initWebSettings();
	}
	
	public void initWebSettings(){
		// 70 makes the page start at 70 percent scale.
		setInitialScale(70);
		WebSettings webSettings = getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		addJavascriptInterface(new JsBridge(), "WebViewJavascriptBridge");
	}

	/**
	 * 网页脚本只能调到宿主页面的 callHandler，不是整个 Activity
	 */
	public class JsBridge {
		@JavascriptInterface
		public void callHandler(String invokeMethod, String param, String callBackMethod) {
			// Looks up a public callHandler(String, String, String) on the context's runtime
			// class, inherited ones included, and calls it; if the method is absent or throws, the
			// error is only logged.
			try {
				mContext.getClass().getMethod("callHandler", String.class, String.class, String.class)
						.invoke(mContext, invokeMethod, param, callBackMethod);
			} catch (Exception e) {
				LogUtil.w(e);
			}
		}
	}
	
	public void reLoad(String url,boolean needClearCookie) {
		// Order matters: checkCookieTimeOut loads taoBaoCookie, which checkCookies reads. Without
		// clearing, the field keeps whatever an earlier call loaded, possibly null.
		if(needClearCookie){
			checkCookieTimeOut();//验证时间 - 24小时
			checkCookies();//验证淘宝黑名单
		}
		loadWebUrl(url);
	}

	public void loadWebUrl(String url) {
		if (!StringUtil.isNull(url)) 
		{
			// Opens the URL through an external ACTION_VIEW activity and finishes the host only
			// when zhe800_h5_tyoe is "2" and the URL contains either listed host; otherwise it
			// loads in place.
			if ((taoBaoCookie != null)
					&& ("2".equals(taoBaoCookie.zhe800_h5_tyoe))
					&& (url.contains("out.garlavik.com") || url.contains("out.tao800.com"))) {
				startWebViewUrl(url);
			} else {
				loadUrl(url, WebViewHeadSetting.headMap);
			}
		}
	}

	protected void startWebViewUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	public void checkCookieTimeOut() {
		String taobaoTime = PreferencesUtils.getString("taobao_cookie_time");
		// The stored value is in epoch milliseconds, and a missing value or a gap of at least
		// 86,400,000 ms triggers the background check. For example, a time stored 25 hours ago
		// gives a gap of 90,000,000. Math.abs also triggers it when the clock has moved back a
		// day.
		if (StringUtil.isNull(taobaoTime) || (Math.abs(System.currentTimeMillis() - Long.valueOf(taobaoTime)) >= 24 * 3600 * 1000)) {
			UpdateUtil.checkBackgroundDate((Activity) mContext, false, false);
		}
		taoBaoCookie = TaoBaoCookieTable.getInstance().getTaoBaoCookie();
	}
	
	/**
	 * 验证淘宝黑名单
	 */
	public void checkCookies() {
		// The black map's keys are used as URLs. The first key with any WebView cookie clears
		// every cookie, not only that key's, and ends the scan.
		if ((taoBaoCookie == null) || (taoBaoCookie.cookie_cet == false) || (taoBaoCookie.cookieBlackMap == null) || (taoBaoCookie.cookieBlackMap.size() == 0)) {
			return;
		}
		HashMap<String, String> cookieBlackMap = taoBaoCookie.cookieBlackMap;
		CookieManager cookieManager = CookieManager.getInstance();
		Iterator<String> it = cookieBlackMap.keySet().iterator();
		if (null == it) {
			return;
		}
		boolean isHas = false;
		while (it.hasNext()) {
			String url = it.next();
			if (null == url) {
				continue;
			}
			if (null != cookieManager.getCookie(url)) {
				LogUtil.d("删除 webview cookie delete  all  tester");
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieManager.removeExpiredCookie();
				isHas =  true;
				break;
			}
		}
		if (isHas) {
			CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * 设置passport cookie
	 */
	public void setPassportCookie(String url){
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are removed and flushed before the stored cookie is written, so the page
		// sees only the value set below.
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		
		SessionCookie cookie = CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN);
		LogUtil.d("---------------cookie1111 ------------- = "+(cookie != null));
		if (cookie == null) {
			cookieManager.setCookie(url, "_t8s=");
		}else {
			cookieManager.setCookie(url, cookie.getName()+"="+cookie.getValue());
		}
		CookieSyncManager.getInstance().sync();
	}
}
