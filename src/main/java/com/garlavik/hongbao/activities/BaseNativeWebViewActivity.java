/*
 * Base activity for pages in a CommonWebView that runs named methods on request and reports
 * loading state. callHandler reads the runtime class's InvokeLocal annotation and invokes, by
 * reflection, only listed methods that take two Strings. reLoad installs clients that send
 * non-http links to outside apps, drive WarnView load status, and reload one order page once. A
 * share-success broadcast registered in onCreate and unregistered in onDestroy forwards to
 * shareSuccessTip. mWebView is set by subclasses and must exist before reLoad or onDestroy.
 */
package com.garlavik.hongbao.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceHitBaseActivity_2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonWebView;
import com.garlavik.hongbao.views.WarnView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public abstract class BaseNativeWebViewActivity extends FaceHitBaseActivity_2 {
    protected WarnView mWarnView;
    protected ProgressBar mPBar;
    protected CommonWebView mWebView;
    protected String mCurrentUrl;
    protected String mTitle;
    /**
     * Rearmed to true whenever progress passes 50, so each new load switches WarnView to state 1
     * only once.
     */
    private boolean isFirstLoad = true;
    /**
     * Limits the order-page reload in onPageFinished to one per activity instance.
     */
    private boolean isTaoBaoOrderFirst = true;
    protected ShareSuccessReceiver mShareSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerShareSuccessReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 注册分享成功监听
     */
    private void registerShareSuccessReceiver() {
        // The null check keeps the receiver from being registered twice for one activity.
        if (mShareSuccessReceiver == null) {
            mShareSuccessReceiver = new ShareSuccessReceiver();
            IntentFilter filter = new IntentFilter("app_share_success_flag");
            registerReceiver(mShareSuccessReceiver, filter);
        }
    }


    /**
     * 重载
     */
    protected void reLoad(String currentUrl, boolean cleanCookie) {
        if (mWebView == null) {
            // mWebView comes from the subclass; without it no clients could be installed.
            throw new IllegalArgumentException("mWebView must not be empty");
        }
        // Fresh clients are installed on every call, so redirects and progress for this load go
        // through the handlers below.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.reLoad(currentUrl, cleanCookie);
    }



    /**
     * 调用本地函数
     *
     * @param invokeMethod   调用的方法名
     * @param param          json 方法参数
     * @param callBackMethod js 回调函数
     */
    public void callHandler(String invokeMethod, String param, String callBackMethod) {
        LogUtil.d("----------------invokeMethod = " + invokeMethod + "---- param = " + param);


        // When the runtime class yields no annotation, callHandler does nothing.
        InvokeLocal invokeAnnotation = this.getClass().getAnnotation(InvokeLocal.class);
        if (invokeAnnotation != null) {
            // Names are split on commas with no trimming; for example, "a, b" lists " b", so a
            // request for b is not run.
            List<String> methods = Arrays.asList(invokeAnnotation.method().split(","));
            if (methods.contains(invokeMethod)) {
                try {
                    // getMethod finds only public methods with a (String, String) signature; a
                    // missing or throwing method is logged, not rethrown.
                    Method method = this.getClass().getMethod(invokeMethod, String.class, String.class);
                    method.invoke(this, param, callBackMethod);
                } catch (Exception e) {
                    LogUtil.w(e);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // mWebView is used without a null check here, so it must be set before the activity is
        // destroyed.
        mWebView.cancelLongPress();
        mWebView.clearHistory();
        if (mShareSuccessReceiver != null) {
            // Unregisters the same receiver instance that registerShareSuccessReceiver stored.
            unregisterReceiver(mShareSuccessReceiver);
        }
        super.onDestroy();
    }


    /**
     * 分享成功的提示
     */
    public void shareSuccessTip(Intent intent) {

    }


    /**
     * 分享成功监听广播
     */
    private class ShareSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards every matching broadcast to shareSuccessTip, which is empty here and meant
            // to be overridden.
            shareSuccessTip(intent);

        }
    }


    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: a new load reporting 30 sets state 1 once; a later 60 sets state 0 and
            // rearms isFirstLoad.
            if (newProgress > 50) {
                isFirstLoad = true;
                if (mWarnView != null) {
                    mWarnView.setLoadStats(0);
                }
            } else {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    if (mWarnView != null) {
                        mWarnView.setLoadStats(1);
                    }

                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled;
            // Any url starting with http, https included, stays in the WebView; other schemes stop
            // the load and go to an outside activity, and true tells the WebView not to load them
            // itself.
            if (url.startsWith("http")) {
                handled = super.shouldOverrideUrlLoading(view, url);
            } else {
                mWebView.stopLoading();
                notifyOtherSchema(url);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.d("------------------error-----------------");

        }

        private void notifyOtherSchema(String url) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With the component cleared, the system picks the handler from the data and the
                // browsable category; if none matches, the exception is logged.
                intent.setComponent(null);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.w(e);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished load sets WarnView back to state 0 and records the url in
            // mCurrentUrl.
            if (mWarnView != null) {
                mWarnView.setLoadStats(0);
            }
            mCurrentUrl = url;
            LogUtil.d("---------------finishUrl-----------------" + url);
            // 淘宝订单页第一次加载完成后重新加载一次
            if (isTaoBaoOrderFirst && !Zhe800Util.isNull(url) && url.contains("http://h5.m.taobao.com/awp/mtb/olist.htm?sta=4")) {
                // The matching order page reloads once after its first finish, and clearing the
                // flag keeps the reload from repeating endlessly.
                mWebView.stopLoading();
                mWebView.reload();
                isTaoBaoOrderFirst = false;
            }
            super.onPageFinished(view, url);
        }
    }
}
