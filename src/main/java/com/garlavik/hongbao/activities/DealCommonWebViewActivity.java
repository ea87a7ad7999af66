/*
 * Hosts the web page named by the "webview_url" extra and answers the page's native calls, chiefly
 * Alipay and WeChat payment. Each bridge method receives the page's JSON and the name of a
 * JavaScript callback, and results go back through nativeCallBackJs. Alipay outcomes arrive as
 * messages on mPayHandler. WeChat outcomes arrive as a broadcast caught by WXPayResultReceiver,
 * which weixin_pay registers before starting the payment and onDestroy unregisters. A successful
 * payment sets isPaySuccess, which makes later loadpage calls clear the web view list, and child
 * pages opened with request code 112 can hand back a URL that this activity then reloads.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.widget.ProgressBar;

import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.pay3.Pay3;
import com.garlavik.framework.pay3.wxapi.WeiXinPay3;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.task.NativePayTask;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The names listed match the bridge methods below, each taking the page's JSON argument and a
 * JavaScript callback name.
 */
@InvokeLocal(method = "weixin_pay,ali_pay,loadpage,toast,loadingbar,set_useraddress,user_rank,dialog,get_location,back_reload,get_pay_message,get_pay_isok")
public class DealCommonWebViewActivity extends BaseShangChengWebViewActivity {
    /**
     * Callback name stored by ali_pay; the handler reports success or failure to it and stays
     * silent while it is empty.
     */
    private String mAliPayCallBackMethod;
    private Pay3 mPay;
    /**
     * URL taken from the last back_reload call; onBackPressed returns it to the caller as the
     * "webview_url" extra, and it stays null when the JSON had no "url" key.
     */
    private String backReloadUrl;
    // wx pay
    private WXPayResultReceiver mWXResultReceiver;
    /**
     * Guards registration so the receiver is registered at most once and unregistered only when
     * registered, since unregisterReceiver throws for a receiver that is not registered.
     */
    public boolean mWXRegisterReceiver;
    /**
     * Callback name stored by weixin_pay; WXPayResultReceiver reports nothing while it is empty.
     */
    private String mWXPayCallBackMethod;

    private Context mContext;
    /**
     * Set only on a successful Alipay or WeChat result; no method here resets it, so every later
     * loadpage call clears the web view list.
     */
    private boolean isPaySuccess;


    /**
     * Built while the activity is constructed on the main thread, so payment messages from
     * NativePayTask are handled there. What 1 reports success and 2 or 3 report failure to the
     * Alipay callback, 4 only shows a network error toast, and other values are ignored.
     */
    private android.os.Handler mPayHandler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!StringUtil.isNull(mAliPayCallBackMethod)) {
                        isPaySuccess = true;
                        nativeCallBackJs("{\"status\":\"success\"}", mAliPayCallBackMethod);
                    }
                    break;
                case 4:
                    Zhe800Util.showToast(mContext, R.string.label_net_error);
                    break;
                case 2:    // 支付宝
                case 3:
                    if (!StringUtil.isNull(mAliPayCallBackMethod)) {
                        nativeCallBackJs("{\"status\":\"fail\"}", mAliPayCallBackMethod);
                    }

                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.layer_deal_common_webview);
        initListActivity(false);
        initExtra();
        initView();
    }

    /**
     * A missing extra leaves mCurrentUrl null, and initView then skips the load.
     */
    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentUrl = intent.getStringExtra("webview_url");
        }
    }

    private void initView() {
        mWebView = (CommonWebView) findViewById(R.id.deal_webview);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The cookie is set for the URL before reLoad requests it.
        mWebView.setPassportCookie(mCurrentUrl);
        if (!StringUtil.isNull(mCurrentUrl)) {
            reLoad(mCurrentUrl, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the address picker: a chosen address replaces addressId, then reloadAddressUrl
        // is reloaded with the id appended. On cancel the reload still happens with the previous
        // addressId. For example, "p?x=1" with address id 7 loads "p?x=1&address_id=7".
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                mReceiveAddressInfo = (AddressInfo_3) data.getSerializableExtra("address");
                if (mReceiveAddressInfo != null) {
                    addressId = mReceiveAddressInfo.id;
                }
            }

            if (!StringUtil.isNull(reloadAddressUrl)) {
                String webUrl = reloadAddressUrl + "&address_id=" + addressId;
                mWebView.setPassportCookie(webUrl);
                mWebView.loadWebUrl(webUrl);
            }
        }

        // Result of a child page opened through loadpage with code 112. The child returns the URL
        // from its back_reload call; an absent or empty URL falls back to mCurrentUrl, so the
        // current page is reloaded. A cancelled result changes nothing.
        if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                String url = "";
                if (data != null) {
                    url = data.getStringExtra("webview_url");
                }
                if (StringUtil.isNull(url)) {
                    url = mCurrentUrl;
                }
                mCurrentUrl = url;
                mWebView.setPassportCookie(mCurrentUrl);
                if (!StringUtil.isNull(mCurrentUrl)) {
                    reLoad(mCurrentUrl, false);
                }
            }
        }
    }

    @Override
    public void toast(String json, String callBackMethod) {
        super.toast(json, callBackMethod);
    }

    @Override
    public void get_location(String json, String callBackMethod) {
        super.get_location(json, callBackMethod);
    }

    @Override
    public void dialog(String json, String callBackMethod) {
        super.dialog(json, callBackMethod);
    }

    @Override
    public void loadingbar(String json, String callBackMethod) {
        super.loadingbar(json, callBackMethod);
    }

    /**
     * After a successful payment the web view list is cleared before the next page opens, and the
     * child is started with request code 112 so its result reaches onActivityResult.
     */
    public void loadpage(String json, String callBackMethod) {
        if (isPaySuccess) {
            clearWebViewList();
        }
        super.loadpage(json, callBackMethod, 112);
    }

    @Override
    public void set_useraddress(String json, String callBackMethod) {
        super.set_useraddress(json, callBackMethod);
    }

    @Override
    public void user_rank(String json, String callBackMethod) {
        super.user_rank(json, callBackMethod);
    }

    /**
     * Answers at once with the platform, product type, app version and the two payment types this
     * activity supports; the incoming json is ignored.
     */
    public void get_pay_message(String json, String callBackMethod) {
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform_type", "Android");
        pb.append("product_type", "redenvelope");
        pb.append("ver", Tao800Application.getInstance().getVersionName());
        pb.append("pay_type", "alipayapp,weixinapp");

        nativeCallBackJs(Tao800API.parseBackJsonValue(pb.getParamList()), callBackMethod);
    }

    /**
     * Only records the request; nothing reloads until back is pressed, when onBackPressed returns
     * backReloadUrl. Invalid JSON is logged and still sets isBackReload, leaving any earlier URL
     * in place.
     */
    @Override
    public void back_reload(String json, String callBackMethod) {
        LogUtil.d("back_reload---json == " + json + "----callBackMethod == " + callBackMethod);
        if (!StringUtil.isNull(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has("url")) {
                    backReloadUrl = obj.optString("url");
                }
            } catch (JSONException e) {
                LogUtil.w(e);
            }
        }
        isBackReload = true;
    }

    /**
     * The callback is stored before the payment starts because the result arrives later as a
     * message on mPayHandler.
     */
    public void ali_pay(String json, String callBackMethod) {
        LogUtil.d("ali_pay---json == " + json + "----callBackMethod == " + callBackMethod);
        mAliPayCallBackMethod = callBackMethod;
        NativePayTask payTask = new NativePayTask(this);
        payTask.setHandler(mPayHandler);
        mPay = payTask.startPay(json, "alipay");
    }

    /**
     * Reports whether WeChat is installed as the string "true" or "false" in the pay_isok field.
     */
    public void get_pay_isok(String json, String callBackMethod) {
        boolean flag = WeiXinPay3.isInstalled(this);
        ParamBuilder pb = new ParamBuilder();
        pb.append("pay_isok", flag ? "true" : "false");
        nativeCallBackJs(Tao800API.parseBackJsonValue(pb.getParamList()), callBackMethod);
    }

    public void weixin_pay(String json, String callBackMethod) {
        LogUtil.d("weixin_pay---json == " + json + "----callBackMethod == " + callBackMethod);
        // Without WeChat nothing is started and the page's callback is never called; only a toast
        // is shown.
        if (WeiXinPay3.isInstalled(this)) {
            // 微信支付
            mWXPayCallBackMethod = callBackMethod;
            // Registered before the payment starts, so the result broadcast cannot arrive with no
            // receiver listening.
            registerWXPayReceiver();
            NativePayTask payTask = new NativePayTask(this);
            payTask.setHandler(mPayHandler);
            payTask.startPay(json, "weixinpay");
        } else {
            Zhe800Util.showToast(this, "请安装微信后进行支付");
        }
    }

    // ---------------------------------------------------------------------------------------
    // wx pay start
    // ---------------------------------------------------------------------------------------

    public void registerWXPayReceiver() {
        if (!mWXRegisterReceiver) {
            mWXResultReceiver = new WXPayResultReceiver();
            registerReceiver(mWXResultReceiver, new IntentFilter(
                    "com.tencent.mm.payResult.action"));
            mWXRegisterReceiver = true;
        }
    }

    public void unRegisterWXPayReceiver() {
        if (mWXRegisterReceiver) {
            unregisterReceiver(mWXResultReceiver);
            mWXResultReceiver = null;
            mWXRegisterReceiver = false;
        }
    }

    /**
     * An inner class so it can reach the activity's callback name and isPaySuccess. Only the value
     * "success", in any letter case, counts as success; any other value, including a missing
     * extra, is reported as fail.
     */
    public class WXPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String payResult = intent
                    .getStringExtra("WXPayResult");
            if (!StringUtil.isNull(mWXPayCallBackMethod)) {
                // 微信支付成功 callback the web
                if ("success".equalsIgnoreCase(payResult)) {
                    isPaySuccess = true;
                    nativeCallBackJs("{\"status\":\"success\"}", mWXPayCallBackMethod);
                } else {
                    nativeCallBackJs("{\"status\":\"fail\"}", mWXPayCallBackMethod);
                }
            }
        }
    }


    // ---------------------------------------------------------------------------------------
    // wx pay end
    // ---------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back always finishes. Only after back_reload was called does the caller get RESULT_OK
        // with the stored URL, which a parent DealCommonWebViewActivity reloads under code 112.
        if (isBackReload) {
            Intent intent = new Intent();
            intent.putExtra("webview_url", backReloadUrl);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered by weixin_pay; the flag makes this a no-op when no
        // WeChat payment was started.
        unRegisterWXPayReceiver();
    }


    /**
     * Use this form when the caller needs the back_reload result; it arrives in the caller's
     * onActivityResult under requestCode.
     */
    public static void invoke(Activity context, String webUrl, int requestCode) {
        Intent intent = new Intent(context, DealCommonWebViewActivity.class);
        intent.putExtra("webview_url", webUrl);
        context.startActivityForResult(intent, requestCode);
    }

    public static void invoke(Activity context, String webUrl) {
        Intent intent = new Intent(context, DealCommonWebViewActivity.class);
        intent.putExtra("webview_url", webUrl);
        context.startActivity(intent);
    }
}
