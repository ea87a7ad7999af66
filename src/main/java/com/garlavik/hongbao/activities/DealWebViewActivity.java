/*
 * Shows one deal (Goods_4) in a web view with forward, back and refresh controls, a pop-up "more"
 * menu for sharing or opening the shop, a promotion banner and a login tip layer. onCreate reads
 * the deal from the intent, binds views and wires their clicks to onClick. It then builds the deal
 * URL through Zhe800Util.generaCPSUrl and hands it to the inherited reLoad. Most other methods
 * override BaseWebViewActivity hooks that swap the loaded page or refresh the controls. Every path
 * that shows the login tip also hides the promotion banner, and hiding the tip does not bring the
 * banner back.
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
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.Site;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.thirdparty.HbShareDialog;
import com.garlavik.hongbao.util.TaoBaoControlUtil;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonWebView;

/**
 * Lists by name the two public String-argument methods below, so renaming either one means
 * changing this string as well.
 */
@InvokeLocal(method = "showTaoBaoLoginTip,showTianMaoLoginTip")
public class DealWebViewActivity extends BaseWebViewActivity {

    /**
     * Set only by initExtra from the "deal" extra. initView, the URL builders and the click
     * handlers all dereference it, so the activity expects to be started through invoke or with
     * that extra.
     */
    private Goods_4 mDeal;

    private TextView mShare;
    private ImageView mMore;
    private TextView mEnteringShop;
    private LinearLayout mMoreLayout;
    private View mMoreOutLayout;

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_deal_webview);
        isNeedTaoBaoLoginTip = true;
        // Order matters: initView reads mDeal, registerListener needs the views bound by initView,
        // and loadWebDeal needs both the deal and the banner views.
        initExtra();
        initView();
        registerListener();
        loadWebDeal();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (null != intent) {
            mDeal = (Goods_4) intent.getSerializableExtra("deal");
        }
    }

    private void initView() {
        mWebView = (CommonWebView) findViewById(R.id.tuangou_webview);
        mForward = (ImageView) findViewById(R.id.forward);
        mBackward = (ImageView) findViewById(R.id.backward);
        mRefresh = (ImageView) findViewById(R.id.refresh);
        mShare = (TextView) findViewById(R.id.share);
        mMore = (ImageView) findViewById(R.id.more);
        mEnteringShop = (TextView) findViewById(R.id.entering_shop);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
        mMoreOutLayout = findViewById(R.id.more_out);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTaobaoLoginTipLayer = (RelativeLayout) findViewById(R.id.rl_taobao_login_tip);
        mTaobaoLoginCloseIv = (ImageView) findViewById(R.id.iv_close_login_tip);
        // The shop entry appears only when the deal has a shop with a non-empty URL, so its click
        // case in onClick is reachable only with a shop to open.
        if (null != mDeal.mShop && !TextUtils.isEmpty(mDeal.mShop.mShopUrl)) {
            mEnteringShop.setVisibility(View.VISIBLE);
        } else {
            mEnteringShop.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loadErrorChange() {
        // Falls back to the deal's origin_url when it is non-empty; otherwise the page the web
        // view already shows is left unchanged.
        if (!TextUtils.isEmpty(mDeal.origin_url)) {
            mWebView.loadWebUrl(mDeal.origin_url);
        }
    }

    private void loadWebDeal() {
        setDealDescTopTip();
        // Wraps the deal's WAP URL with the deal id and the fixed "6" argument, and keeps the
        // result in the inherited mCurrentUrl before reLoad loads it.
        mCurrentUrl = Zhe800Util.generaCPSUrl(mDeal.getWapUrl(), mDeal.id, "6");
        LogUtil.d("------currentUrl----------" + mCurrentUrl);
        reLoad(mCurrentUrl, true);
    }

    /**
     * Takes strings rather than booleans: only the exact text "true" shows the tip, and any other
     * value, null included, hides it. It acts only when shop_type is not 1. The view changes are
     * posted with runOnUiThread because Android views may only be touched on the UI thread.
     */
    public void showTaoBaoLoginTip(final String isNeedTip, final String callBackName) {
        LogUtil.d("------------isNeedTipTaoBao----------" + isNeedTip);
        if (mDeal != null && mDeal.shop_type != 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("true".equals(isNeedTip)) {
                        findViewById(R.id.rl_deal_top_tip).setVisibility(View.GONE);
                        mTaobaoLoginTipLayer.setVisibility(View.VISIBLE);
                    } else {
                        mTaobaoLoginTipLayer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Mirrors showTaoBaoLoginTip but is skipped when shop_type is 0. A deal with shop_type 0
     * therefore reacts only to showTaoBaoLoginTip, one with 1 only to this method, and any other
     * value to both.
     */
    public void showTianMaoLoginTip(final String isNeedTip, final String callBackName) {
        LogUtil.d("------------isNeedTipTtianmao----------" + isNeedTip);
        if (mDeal != null && mDeal.shop_type != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("true".equals(isNeedTip)) {
                        findViewById(R.id.rl_deal_top_tip).setVisibility(View.GONE);
                        mTaobaoLoginTipLayer.setVisibility(View.VISIBLE);
                    } else {
                        mTaobaoLoginTipLayer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void loadChange() {
        // Loads the configured site's scripts string into the web view; nothing happens when there
        // is no site or its scripts are empty.
        Site site = TaoBaoControlUtil.getTaoBaoSite();
        if (site != null && !TextUtils.isEmpty(site.scripts)) {
            mWebView.loadWebUrl(site.scripts);
        }
    }

    @Override
    protected void checkException() {
        // Builds the tip page URL with the current IsTaoBaoState as the taobaoState query value.
        // It wraps that URL the same way as the deal URL and loads it directly instead of through
        // reLoad.
        StringBuilder tipUrl = new StringBuilder("http://m.deals.example/hd/tbtx");
        tipUrl.append("?taobaoState=").append(Tao800Application.IsTaoBaoState);
        mCurrentUrl = Zhe800Util.generaCPSUrl(tipUrl.toString(), mDeal.id, "6");
        LogUtil.d("------currentUrl----------" + mCurrentUrl);
        mWebView.loadWebUrl(mCurrentUrl);
    }

    private void setDealDescTopTip() {
        // The banner shows only for promotion deals, with the price formatted by
        // Zhe800Util.getPrice inside its sentence.
        if (!mDeal.promotion) {
            findViewById(R.id.rl_deal_top_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_deal_top_tip).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_deal_top_tip)).setText("拍下自动变成" + Zhe800Util.getPrice(mDeal.price) + "元哦，请放心购买");
        }
    }

    /**
     * Every listener points to this activity's onClick, which dispatches by view id; a view
     * registered here without a matching case there does nothing.
     */
    private void registerListener() {
        mForward.setOnClickListener(this);
        mBackward.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mEnteringShop.setOnClickListener(this);
        mMoreOutLayout.setOnClickListener(this);
        mTaobaoLoginCloseIv.setOnClickListener(this);
        findViewById(R.id.iv_deal_top_tip).setOnClickListener(this);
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
                // Toggles the menu and the more_out view together. Because more_out is its own
                // close case, a tap on it closes the menu.
                if (mMoreLayout.getVisibility() == View.VISIBLE) {
                    setMoreVisibility(View.GONE);
                } else {
                    setMoreVisibility(View.VISIBLE);
                }
                break;
            case R.id.more_out:
                setMoreVisibility(View.GONE);
                break;
            case R.id.iv_deal_top_tip:
                findViewById(R.id.rl_deal_top_tip).setVisibility(View.GONE);
                break;
            case R.id.share:
                // The share and shop entries close the menu first, so it is not left open behind
                // the dialog or the next activity.
                setMoreVisibility(View.GONE);
                new HbShareDialog(this).dealShare(mDeal);
                break;
            case R.id.entering_shop:
                setMoreVisibility(View.GONE);
                ShopDetailWebViewActivity.invoke(this, mDeal.mShop);
                break;
        }
    }

    /**
     * 显示或者隐藏更多Layout
     *
     * @param visibility
     */
    private void setMoreVisibility(int visibility) {
        mMoreLayout.setVisibility(visibility);
        mMoreOutLayout.setVisibility(visibility);
    }

    /**
     * 是否可以向前或者向后
     */
    @Override
    protected void setWebViewBack() {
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
    protected void showTaoBaoLoginTip(boolean needTip) {
        // Boolean variant of the base-class hook. It has the same layout effect as the String
        // variants but no shop_type filter and no runOnUiThread, so it must be called on the UI
        // thread.
        if (needTip) {
            findViewById(R.id.rl_deal_top_tip).setVisibility(View.GONE);
            mTaobaoLoginTipLayer.setVisibility(View.VISIBLE);
        } else {
            mTaobaoLoginTipLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Passes the deal as a Serializable extra under "deal", the key initExtra reads.
     */
    public static void invoke(Activity context, Goods_4 deal) {
        Intent intent = new Intent(context, DealWebViewActivity.class);
        intent.putExtra("deal", deal);
        context.startActivity(intent);
    }
}
