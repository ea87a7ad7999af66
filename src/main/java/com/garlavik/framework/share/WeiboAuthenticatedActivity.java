/*
 * Hosts a web view sign-in for the Weibo given in the intent. onCreate reads it, the subclass's
 * initView must assign mWebView, and then the auth page is loaded. Every page start hands its URL
 * to authenticated; a true result closes the screen, and the listener callbacks can close it too.
 */
package com.garlavik.framework.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WeiboAuthenticatedActivity extends Activity implements WeiboAuthenticationListener {
    protected Weibo mWeibo;
    protected boolean isAuthed;
    protected WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntentExtra();
        startAuthenticate();
    }

    /**
     * Closing signed in answers RESULT_OK, so the share screen rereads the token; a failure
     * handler that closed the screen first keeps its own result.
     */
    @Override
    public void finish() {
        if (isAuthed && !isFinishing()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * A missing extra stops the screen in onCreate with an exception.
     */
    private void initIntentExtra() {
        mWeibo = (Weibo) getIntent().getSerializableExtra(WeiboConstance.WEIBO_EXTRA);
        if (mWeibo == null) {
            throw new IllegalArgumentException("the weibo extra must be exist");
        }
    }

    public final void startAuthenticate() {
        initView();

        if (mWebView == null) {
            throw new IllegalArgumentException("the webview not initialize for auth");
        }

        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.loadUrl(mWeibo.getAuthUrl());
    }

    private void handleAuthResult() {
        if (isAuthed) {
            finish();
        }
    }

    class AuthWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is overwritten on every page start, so a later false clears an earlier
            // true.
            isAuthed = mWeibo.authenticated(url, WeiboAuthenticatedActivity.this);

            handleAuthResult();
        }
    }

    @Override
    public void onAuthenticationSuccess(String message) {
        // This guards against a second finish when a page start has already closed the screen.
        // onAuthenticationFailure is left for subclasses to implement.
        if (!isFinishing()) {
            isAuthed = true;
            finish();
        }
    }

    public abstract void initView();

}
