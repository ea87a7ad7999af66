/*
 * Hosts a CommonWebView for subclasses and decides what happens to each page the WebView opens.
 * reLoad installs the custom WebViewClient and WebChromeClient plus a download listener, then
 * starts loading. Link handling consults the Site from TaoBaoControlUtil to block, allow or hand
 * links to external apps. Load progress, finished pages and load errors are reported through empty
 * protected hooks that subclasses override. callHandler lets callers invoke whitelisted public
 * methods of the concrete subclass by name. Subclasses must assign mWebView and mPBar before
 * calling reLoad.
 */
package com.garlavik.hongbao.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceHitBaseActivity_2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.Site;
import com.garlavik.hongbao.util.TaoBaoControlUtil;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public abstract class BaseWebViewActivity extends FaceHitBaseActivity_2 implements View.OnClickListener {

    protected ImageView mForward;

    protected ImageView mBackward;

    protected ImageView mRefresh;

    protected ProgressBar mPBar;

    protected String mCurrentUrl;

    /**
     * When true, onPageFinished calls showTaoBaoLoginTip on every finished page; when false that
     * hook is never called.
     */
    protected boolean isNeedTaoBaoLoginTip;

    protected CommonWebView mWebView;

    protected RelativeLayout mTaobaoLoginTipLayer;
    protected ImageView mTaobaoLoginCloseIv;

    /**
     * Starts true and is cleared after the first qualifying load error, so loadErrorChange runs at
     * most once per activity instance.
     */
    private boolean isFirstError = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The clients are replaced on every call, so any client a subclass set on mWebView beforehand
     * is discarded; needClearCookie is passed straight through to CommonWebView.reLoad.
     */
    protected void reLoad(String url, boolean needClearCookie) {
        if (mWebView == null)
            throw new IllegalArgumentException("mWebView must not be empty");
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        setDownloadListener();
        mWebView.reLoad(url, needClearCookie);
    }

    /**
     * Downloads are never fetched inside the WebView: the URL is handed to any app that accepts a
     * browsable ACTION_VIEW intent, and a failure such as no matching app is only logged.
     */
    protected void setDownloadListener() {
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    startActivity(i);
                } catch (Exception e) {
                    LogUtil.w(e);
                }
            }
        });
    }

    /**
     * Empty by default; subclasses receive true while the finished page contains the fixed login
     * URL and false otherwise.
     */
    protected void showTaoBaoLoginTip(boolean isNeed) {

    }

    /**
     * Methods are resolved on the runtime class, so a subclass method is reachable only if its
     * name is listed in that class's InvokeLocal annotation and it is public with a (String,
     * String) signature. For example, CommonWebViewActivity lists openShareDialog, so
     * callHandler("openShareDialog", json, cb) runs openShareDialog(json, cb). Unlisted names do
     * nothing, and reflection failures are logged rather than thrown.
     */
    public void callHandler(String invokeMethod, String param, String callBackMethodName) {
        LogUtil.d("----------------invokeMethod = " + invokeMethod + "---- param = " + param);
        final InvokeLocal invokeLocal = this.getClass().getAnnotation(InvokeLocal.class);
        if (invokeLocal != null) {
            // The names are split on commas without trimming, so a list written as "a, b" yields "
            // b", which never matches "b".
            final List<String> methods = Arrays.asList(invokeLocal.method().split(","));
            if (methods.contains(invokeMethod)) {
                try {
                    Method method = this.getClass().getMethod(invokeMethod, String.class, String.class);
                    method.invoke(this, param, callBackMethodName);
                } catch (Exception e) {
                    LogUtil.w(e);
                }
            }
        }
    }

    /**
     * Empty hooks called from the clients below: setWebViewBack after each finished page,
     * checkException when control mode 2 blocks the download URL, loadChange on every progress
     * update and loadErrorChange on the first qualifying error.
     */
    protected void setWebViewBack() {

    }

    /*
      检查异常
     */
    protected void checkException() {

    }

    //加载变化控制
    protected void loadChange() {

    }

    //加载错误变化控制
    protected void loadErrorChange() {

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("--------------shouldOverrideUrlLoading----------------" + url);
            // Returning true tells the WebView the URL was handled here and must not be loaded;
            // the calls to super return false, so the WebView loads the URL itself.
            boolean result = true;
            Site site = TaoBaoControlUtil.getTaoBaoSite();
            if (site != null) {
                if (url.equals(site.appDownloadUrl)) {
                    // Control applies only when the URL exactly equals the site's appDownloadUrl:
                    // 0 blocks it, 1 lets the WebView load it, 2 blocks it and calls
                    // checkException, and any other value falls through to the scheme checks
                    // below.
                    switch (site.downloadAppControl) {
                        case 0:
                            mWebView.stopLoading();
                            return result;
                        case 1:
                            return super.shouldOverrideUrlLoading(view, url);
                        case 2:
                            mWebView.stopLoading();
                            checkException();
                            return result;
                        default:
                            break;
                    }
                }
            }
            // This prefix also matches https, so both are loaded normally; every other scheme is
            // stopped and never loaded in the WebView.
            if (url.startsWith("http")) {
                result = super.shouldOverrideUrlLoading(view, url);
            } else {
                mWebView.stopLoading();
                boolean enableLocalAppControl = (site != null && site.enableLocalAppControl);//是否控制
                List<String> appSchemes = site == null ? null : site.appSchemes;//不交给外部应用打开的scheme
                try {
                    if (enableLocalAppControl) {
                        if (!Zhe800Util.isEmpty(appSchemes)) {
                            if (url.contains("://")) {//防止出现错误的url
                                String urlSchemes = url.substring(0, url.indexOf("://"));
                                if (!appSchemes.contains(urlSchemes)) {
                                    notifyOtherSchema(url);
                                }
                            } else {
                                notifyOtherSchema(url);
                            }
                        } else {
                            notifyOtherSchema(url);
                        }
                    } else {
                        notifyOtherSchema(url);
                    }
                } catch (Exception e) {
                    LogUtil.w(e);
                }
            }
            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only when the global isErrorChange flag is set, the failing URL is non-empty, is not
            // the literal text "null" and starts with the fixed prefix.
            if (Tao800Application.isErrorChange) {//需要控制
                if (!TextUtils.isEmpty(failingUrl) && !"null".equals(failingUrl)) {
                    if (failingUrl.startsWith("http://s.click.taobao.com")) {
                        if (isFirstError) {//防止多次加载
                            loadErrorChange();
                            isFirstError = false;
                        }
                    }
                }
            }
        }

        private void notifyOtherSchema(String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // Without a matching activity, ActivityNotFoundException is caught and logged, so
                // the link simply does nothing.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.w(e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("--------------onPageFinished----------------" + url);
            // mCurrentUrl tracks the last finished page, so after redirects it can differ from the
            // URL originally passed to reLoad.
            mCurrentUrl = url;
            setWebViewBack();
            if (isNeedTaoBaoLoginTip) {//判断是否需要控制淘宝登录提示
                String loginUrl = "http://login.m.taobao.com/login.htm";
                if (url.contains(loginUrl)) {//当前是淘宝登录页面
                    showTaoBaoLoginTip(true);
                } else {
                    showTaoBaoLoginTip(false);
                }
            }
            super.onPageFinished(view, url);
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is made visible on every update and hidden only at exactly 100, so a load
            // that never reaches 100 leaves it showing.
            mPBar.setVisibility(View.VISIBLE);
            mPBar.setProgress(newProgress);
            if (newProgress == 100) {
                mPBar.setVisibility(View.GONE);
            }
            loadChange();
        }
    }

    @Override
    protected void onDestroy() {
        // Assumes mWebView was assigned, because it is dereferenced without a null check.
        mWebView.cancelLongPress();
        mWebView.clearHistory();
        super.onDestroy();
    }
}
