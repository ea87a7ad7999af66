/*
 * Shows the web page of one deal passed in the "deal" extra and answers the page's native calls
 * for login, favorites, sharing and navigation. initView picks the URL: deal_from 18 selects the
 * H5 deal URL built from the deal id. Any other value builds a CPS URL from the deal's wap URL,
 * adding the source type when one was given. login and onActivityResult work as a pair: login
 * stores the target URL and reload flag, and sends a logged-out user to UserLoginActivity. When
 * that returns RESULT_OK, the stored target opens in DealCommonWebViewActivity. Favorite changes
 * are posted to the server with the domain cookie and reported to the page as "1" or "0".
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.thirdparty.HbShareDialog;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonWebView;
import com.garlavik.hongbao.views.WarnView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listed name matches a bridge method that takes the page's JSON and a callback name.
 */
@InvokeLocal(method = "loadpage,login,toast,loadingbar,user_rank,dialog,get_location,getfav_status,favorite,openShareDialog")
public class DealDetailWebViewActivity extends BaseShangChengWebViewActivity {
    /**
     * Request code for UserLoginActivity; onActivityResult resumes the pending login target when
     * the login screen returns RESULT_OK.
     */
    public static final int GO_TO_ORDER_DETAIL = 0x65;

    /**
     * Required: initView dereferences it to build the URL, and sharing and favorites use it, so
     * every invoke overload puts it in the intent.
     */
    private Goods_4 mDeal;

    /**
     * -1 when the extra is missing; only 18 selects the H5 deal URL.
     */
    private int dealFrom = -1;
    private int outPosition = -1;
    /**
     * Overwritten by the "source_type" extra, which is null when absent. TextUtils.isEmpty and
     * "0".equals both accept null, so a missing type gives the plain CPS URL and the deal share.
     */
    private String cType = "";

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_deal_detail_webview);
        initListActivity(true);
        initExtra();
        initView();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mDeal = (Goods_4) intent.getSerializableExtra("deal");
            cType = intent.getStringExtra("source_type");
            outPosition = intent.getIntExtra("out_position", -1);
            dealFrom = intent.getIntExtra("deal_from", -1);
        }
    }

    private void initView() {
        mWebView = (CommonWebView) findViewById(R.id.deal_webview);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWarnView = (WarnView) findViewById(R.id.warning_view);
        // With deal_from 18 the URL is DEAL_H5_URL followed directly by the deal id; every other
        // value starts from the deal's wap URL.
        if (dealFrom == 18) {
            mCurrentUrl = Tao800API.getNetwork().DEAL_H5_URL + mDeal.id;
        } else {
            if (!TextUtils.isEmpty(cType)) {
                mCurrentUrl = Zhe800Util.generaCPSUrl(mDeal.getWapUrl(), mDeal.id, cType);
            } else {
                mCurrentUrl = Zhe800Util.generaCPSUrl(mDeal.getWapUrl(), mDeal.id);
            }
        }
        mWebView.setPassportCookie(mCurrentUrl);
        reLoad(mCurrentUrl, false);
    }


    /**
     * Stored by login so onActivityResult can open the same target after the user logs in; a later
     * login call without these keys keeps the earlier values.
     */
    private String mLoadUrl;
    private String isReload;

    /**
     * A logged-in user goes straight to the target, opened with request code 113, but only when
     * isreload is "true" and a url was given; otherwise nothing happens. A logged-out user is sent
     * to the login screen, and the target waits in the fields until onActivityResult. Any failure,
     * including invalid JSON, is only logged.
     */
    @Override
    public void login(String json, String callBackMethod) {
        LogUtil.d("json2222 = " + json + ",callBackMethod = " + callBackMethod);
        try {
            if (!StringUtil.isNull(json)) {
                JSONObject object = new JSONObject(json);
                if (object != null) {
                    if (object.has("isreload")) {
                        isReload = object.optString("isreload");
                    }
                    if (object.has("url")) {
                        mLoadUrl = object.optString("url");
                    }
                    if (Session2.isLogin()) {
                        if ("true".equals(isReload) && !StringUtil.isNull(mLoadUrl)) {
                            mWebView.setPassportCookie(mCurrentUrl);
                            DealCommonWebViewActivity.invoke(this, mLoadUrl, 113);
                        }
                    } else {
                        UserLoginActivity.invoke(this, GO_TO_ORDER_DETAIL);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }


    @Override
    public void get_location(String json, String callBackMethod) {
        super.get_location(json, callBackMethod);
    }

    /**
     * Child pages are opened with request code 113, which this class's onActivityResult does not
     * act on.
     */
    public void loadpage(String json, String callBackMethod) {
        super.loadpage(json, callBackMethod, 113);
    }

    @Override
    public void user_rank(String json, String callBackMethod) {
        super.user_rank(json, callBackMethod);
    }

    @Override
    public void dialog(String json, String callBackMethod) {
        super.dialog(json, callBackMethod);
    }

    @Override
    public void toast(String json, String callBackMethod) {
        super.toast(json, callBackMethod);
    }

    @Override
    public void loadingbar(String json, String callBackMethod) {
        super.loadingbar(json, callBackMethod);
    }


    /**
     * A source type of exactly "0" shares the app name, download link, icon and share tip; any
     * other type, including none, shares the deal itself.
     */
    public void openShareDialog(String json, String callBackMethod) {
        if ("0".equals(cType)) {
            new HbShareDialog(this).commonShare(getResources().getString(R.string.app_name),
                    Tao800API.getNetwork().APP_DOWNLOAD_URL,
                    Tao800API.getNetwork().APP_ICON_URL,
                    getResources().getString(R.string.shake_share_tip),
                    0);
        } else {
            new HbShareDialog(this).dealShare(mDeal);
        }
    }

    /**
     * A logged-out user gets "0" through callBackFavor; for a logged-in user no answer is sent.
     */
    public void getfav_status(String json, String callBackMethod) {
        if (!Session2.isLogin()) {
            callBackFavor(false, callBackMethod);
        } else {
            if (!StringUtil.isEmpty(callBackMethod)) {
                if (!Session2.isLogin()) {
                    callBackFavor(false, callBackMethod);
                }
            }
        }
    }


    /**
     * Calls from a logged-out user or with empty json are dropped without any callback. The "cmd"
     * field selects "to_favorite" or "cancel_favorite"; any other value, or invalid JSON, also
     * sends nothing back.
     */
    public void favorite(String json, String callBackMethod) {
        if (!Session2.isLogin()) {
            return;
        }
        if (Zhe800Util.isNull(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String action = jsonObject.optString("cmd");
            if ("to_favorite".equals(action)) {
                favorDeal(callBackMethod);
            } else if ("cancel_favorite".equals(action)) {
                cancelFavorDeal(callBackMethod);
            }
        } catch (JSONException e) {
            LogUtil.w(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored, including a cancelled login, which leaves the
        // stored target unopened.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 登录流程跳转
        if (requestCode == GO_TO_ORDER_DETAIL) {
            if ("true".equals(isReload)) {
                mWebView.setPassportCookie(mCurrentUrl);
                DealCommonWebViewActivity.invoke(this, mLoadUrl, 113);
            }
        }
    }


    /**
     * Cancels by posting to DEAL_FAVOR_URL with "/" and the deal id appended, using the cookie
     * stored for FaceHttpParamBuilder.DOMAIN. The response is read the same way as in favorDeal.
     */
    private void cancelFavorDeal(final String callBackMethod) {

        HttpRequester requester = new HttpRequester();
        requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
        NetworkService.getInstance()
                .post(Tao800API.getNetwork().DEAL_FAVOR_URL + "/" + mDeal.id,
                        new NetworkService.ICallback() {
                            @Override
                            public void onResponse(int status, String result) {
                                LogUtil.d("----------cancel status------------" + status + " ; " + result);
                                if (TextUtils.isEmpty(result)) {
                                    callBackFavor(false, callBackMethod);
                                } else {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        int favStatus = obj.optInt("status");
                                        callBackFavor(favStatus == 1, callBackMethod);
                                    } catch (Exception e) {
                                        LogUtil.w(e);
                                        callBackFavor(false, callBackMethod);
                                    }
                                }
                            }

                        }, requester);
    }

    /**
     * Adds the favorite by posting the deal id as the dealId parameter, with the same domain
     * cookie.
     */
    private void favorDeal(final String callBackMethod) {
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dealId", mDeal.id);
        requester.setParams(params);
        requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
        NetworkService.getInstance().post(Tao800API.getNetwork().DEAL_FAVOR_URL, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                LogUtil.d("----------status------------" + status + " ; " + result);
                // An empty body, unparsable JSON or any status other than 1 reports failure. For
                // example, {"status":1} gives "1", while {"status":0} or a body without status
                // gives "0", because optInt defaults to 0.
                if (TextUtils.isEmpty(result)) {
                    callBackFavor(false, callBackMethod);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int favStatus = obj.optInt("status");
                        callBackFavor(favStatus == 1, callBackMethod);
                    } catch (Exception e) {
                        LogUtil.w(e);
                        callBackFavor(false, callBackMethod);
                    }
                }
            }

        }, requester);
    }

    /**
     * The page receives a bare "1" or "0" rather than JSON; without a callback name nothing is
     * sent.
     */
    private void callBackFavor(boolean isSuccess, String callBackMethod) {
        if (StringUtil.isEmpty(callBackMethod)) {
            return;
        }
        nativeCallBackJs(isSuccess ? "1" : "0", callBackMethod);
    }

    @Override
    public void shareSuccessTip(Intent intent) {
        super.shareSuccessTip(intent);
        if (isFinishing()) {
            finish();
        }
        int flagInt = PreferencesUtils.getInteger("app_share_success_flag");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Without deal_from or source_type the deal opens with the CPS URL that has no source type,
     * and sharing shares the deal.
     */
    public static void invoke(Activity activity, Goods_4 deal) {
        Intent intent = new Intent(activity, DealDetailWebViewActivity.class);
        intent.putExtra("deal", deal);
        activity.startActivity(intent);
    }

    public static void invoke(Activity activity, Goods_4 deal, int dealFrom) {
        Intent intent = new Intent(activity, DealDetailWebViewActivity.class);
        intent.putExtra("deal", deal);
        intent.putExtra("deal_from", dealFrom);
        activity.startActivity(intent);
    }


    /**
     * Only this overload expects a result, which the caller receives under request code 0x66.
     */
    public static void invoke(Activity activity, Goods_4 deal, String cType) {
        Intent intent = new Intent(activity, DealDetailWebViewActivity.class);
        intent.putExtra("deal", deal);
        intent.putExtra("source_type", cType);
        activity.startActivityForResult(intent, 0x66);
    }
}
