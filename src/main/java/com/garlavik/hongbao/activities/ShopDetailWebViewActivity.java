/*
 * Shows a shop page or any URL in the app's web view, with back, forward, refresh, a "more" menu
 * with sharing, and a login tip banner. onCreate binds the base-class fields to this layout, takes
 * the URL from the "shop" extra or else from "webview_url", loads it and wires every button to
 * onClick. Page script can call the two String-argument tip methods; shopType remembers which kind
 * of tip was shown first so the other kind cannot replace it. setWebViewBack grays the arrow icons
 * when the web view has no history in that direction.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.beans.Shop;
import com.garlavik.hongbao.thirdparty.HbShareDialog;
import com.garlavik.hongbao.views.CommonWebView;

/**
 * Names the two String-argument tip methods declared below.
 */
@InvokeLocal(method = "showTaoBaoLoginTip,showTianMaoLoginTip")
public class ShopDetailWebViewActivity extends BaseWebViewActivity {
    private TextView mShareTv;
    private ImageView mMore;
    private LinearLayout mMoreLayout;
    private View mMoreOutLayout;
    private Shop mShop;
    /**
     * -1 until a tip is shown; 0 once the Taobao tip has been shown, 1 once the Tmall tip has been
     * shown.
     */
    private int shopType = -1;

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_shop_detail);
        // The inherited fields below must be assigned before initExtra, initView and
        // registerListener, which all use them.
        isNeedTaoBaoLoginTip = true;
        mWebView = (CommonWebView) findViewById(R.id.wv_shop);
        mForward = (ImageView) findViewById(R.id.forward);
        mBackward = (ImageView) findViewById(R.id.backward);
        mRefresh = (ImageView) findViewById(R.id.refresh);
        mShareTv = (TextView) findViewById(R.id.share);
        mMore = (ImageView) findViewById(R.id.more);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
        mMoreOutLayout = findViewById(R.id.more_out);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTaobaoLoginTipLayer = (RelativeLayout) findViewById(R.id.rl_taobao_login_tip);
        mTaobaoLoginCloseIv = (ImageView) findViewById(R.id.iv_close_login_tip);
        // initExtra must run before initView because it sets mCurrentUrl, which initView loads.
        initExtra();
        initView();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        reLoad(mCurrentUrl, true);
    }

    private void initExtra() {
        Intent intent = getIntent();
        mShop = (Shop) intent.getSerializableExtra("shop");
        if (mShop == null) {
            // With no shop there is nothing to share, so the share entry is hidden but keeps its
            // space in the layout.
            mShareTv.setVisibility(View.INVISIBLE);
            mCurrentUrl = intent.getStringExtra("webview_url");
        } else {
            // An empty shop URL leaves mCurrentUrl with whatever value it already held.
            if (!TextUtils.isEmpty(mShop.mShopUrl)) {
                mCurrentUrl = mShop.mShopUrl;
            }
        }
    }

    private void registerListener() {
        mForward.setOnClickListener(this);
        mBackward.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mShareTv.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mMoreOutLayout.setOnClickListener(this);
        mTaobaoLoginCloseIv.setOnClickListener(this);
    }

    public void showTaoBaoLoginTip(String isNeedTip, String callbackMethod) {
        // Checked before posting and again inside the Runnable, because shopType can change
        // between the two on the UI thread. For example, after a Tmall "true" call sets shopType
        // to 1, every later Taobao call is ignored.
        if (shopType != 1) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (shopType != 1) {
                        // Only the exact string "true" shows the banner; any other value,
                        // including null, hides it without resetting shopType.
                        if ("true".equals(isNeedTip)) {
                            shopType = 0;
                            mTaobaoLoginTipLayer.setVisibility(View.VISIBLE);
                        } else {
                            mTaobaoLoginTipLayer.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    public void showTianMaoLoginTip(String isNeedTip, String callbackMethod) {
        // Mirror of showTaoBaoLoginTip: ignored once a Taobao tip has set shopType to 0.
        if (shopType != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (shopType != 0) {
                        if ("true".equals(isNeedTip)) {
                            shopType = 1;
                            mTaobaoLoginTipLayer.setVisibility(View.VISIBLE);
                        } else {
                            mTaobaoLoginTipLayer.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void showTaoBaoLoginTip(boolean needTip) {
        if (needTip) {
            mTaobaoLoginTipLayer.setVisibility(View.VISIBLE);
        } else {
            mTaobaoLoginTipLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_close_login_tip:
            mTaobaoLoginTipLayer.setVisibility(View.GONE);
            break;
        case R.id.backward:
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            break;
        case R.id.forward:
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
            break;
        case R.id.refresh:
            mWebView.reload();
            break;
        case R.id.more:
            // Tapping "more" toggles the menu and its outside layer together.
            if (mMoreLayout.getVisibility() == View.VISIBLE) {
                setMoreVisibility(View.GONE);
            } else {
                setMoreVisibility(View.VISIBLE);
            }
            break;
        // The outside layer covers the page while the menu is open, so tapping it closes the menu.
        case R.id.more_out:
            setMoreVisibility(View.GONE);
            break;
        case R.id.share:
            // The menu closes before sharing; share is only reachable when mShop was set, since
            // initExtra hides it otherwise.
            setMoreVisibility(View.GONE);
            new HbShareDialog(this).shopShare(mShop);
            break;
        default:
            break;
        }
    }

    private void setMoreVisibility(int visibility) {
        mMoreLayout.setVisibility(visibility);
        mMoreOutLayout.setVisibility(visibility);
    }

    @Override
    protected void setWebViewBack() {
        // The base behavior runs first, then the arrow icons are matched to the web view's current
        // history.
        super.setWebViewBack();
        if (mWebView.canGoForward()) {
            mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
        } else {
            mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
        }
        if (mWebView.canGoBack()) {
            mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
        } else {
            mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Always passes a Shop, so this path keeps the share entry visible.
     */
    public static void invoke(Activity activity, Shop shop) {
        Intent intent = new Intent(activity, ShopDetailWebViewActivity.class);
        intent.putExtra("shop", shop);
        activity.startActivity(intent);
    }
}
