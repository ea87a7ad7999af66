/*
 * Shop web-page base activity adding handlers that pages can call by name. Each handler takes a
 * JSON string and a callback name, parses the JSON, and logs rather than throws on bad input.
 * Answers go back through nativeCallBackJs, which builds a javascript: url and loads it on the UI
 * thread. initListActivity and clearWebViewList share the static
 * Tao800Application.commonWebViewList to track open instances so they can be finished together.
 */
package com.garlavik.hongbao.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.framework.util.WebViewHeadSetting;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.IntegralResultDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseShangChengWebViewActivity extends BaseNativeWebViewActivity {

    /**
     * Created on the first dialog call and reused, so its texts and click listener are replaced on
     * each later call.
     */
    protected IntegralResultDialog mChooseDialog;

    /**
     * Only back_reload sets this to true, and nothing here resets it.
     */
    protected boolean isBackReload;

    protected ProgressDialog progressDialog;

    /**
     * Filled by set_useraddress from reload_url before the address list is opened.
     */
    protected String reloadAddressUrl;

    protected String addressId = "";


    protected AddressInfo_3 mReceiveAddressInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    public void initListActivity(boolean needClear) {

        // With needClear set, earlier entries are dropped so the list starts over with this
        // activity.
        if (needClear && !Zhe800Util.isEmpty(Tao800Application.commonWebViewList)) {
            Tao800Application.commonWebViewList.clear();
            Tao800Application.commonWebViewList = null;
        }
        if (Zhe800Util.isEmpty(Tao800Application.commonWebViewList)) {
            Tao800Application.commonWebViewList = new ArrayList<>(3);
        }


        // The activity adds itself on every call, so calling twice lists it twice.
        Tao800Application.commonWebViewList.add(this);
    }

    /**
     * Finishes every tracked activity not already finishing, including the caller if it was added,
     * then nulls the shared list so the next initListActivity starts a new one.
     */
    public void clearWebViewList() {
        if (!Zhe800Util.isEmpty(Tao800Application.commonWebViewList)) {
            for(int i=0;i<Tao800Application.commonWebViewList.size();i++){
                if(!Tao800Application.commonWebViewList.get(i).isFinishing()){
                    Tao800Application.commonWebViewList.get(i).finish();
                }
            }
            Tao800Application.commonWebViewList.clear();
            Tao800Application.commonWebViewList = null;
        }
    }


    /**
     * 加载网页
     */
    public void loadpage(String json, String callBackMethod, int requestCode) {

        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);
        try {
            if (!StringUtil.isNull(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    // A missing url key leaves url empty, and the page is still opened with that
                    // empty url and the given requestCode.
                    String url = "";
                    if(jsonObject.has("url")){
                        url = jsonObject.optString("url");
                    }
                    DealCommonWebViewActivity.invoke(BaseShangChengWebViewActivity.this, url, requestCode);
                }

            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }


    /**
     * h5页面中登录
     */
    public void login(String json, String callBackMethod) {

        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);

    }


    /**
     * 直接弹出Toast
     */
    public void toast(String json, String callBackMethod) {
        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);

        try {
            if (!StringUtil.isNull(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    // optString returns an empty string for a missing text key, and the check
                    // below then skips the toast.
                    String text = jsonObject.optString("text");
                    if(!StringUtil.isNull(text)){
                        Zhe800Util.showToast(BaseShangChengWebViewActivity.this, text);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }


    }


    /**
     * 弹出对话框
     */
    public void dialog(String json, String callBackMethod) {
        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);

        try {
            if (!StringUtil.isNull(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    String content = jsonObject.optString("content");
                    String firstContent = "";
                    String secondContent = "";
                    // btn_txt holds the button labels. One element fills only the first label; two
                    // or more use the first two and ignore the rest. For example, ["OK","Cancel"]
                    // gives OK and Cancel.
                    if(jsonObject.has("btn_txt")){
                        JSONArray jsonArray = jsonObject.optJSONArray("btn_txt");
                        if(jsonArray != null && jsonArray.length() > 0){
                            if(jsonArray.length() == 1){
                                firstContent = jsonArray.get(0).toString();
                                secondContent = "";
                            }else{
                                firstContent = jsonArray.get(0).toString();
                                secondContent = jsonArray.get(1).toString();
                            }
                        }
                    }

                    showTipDialog(content, firstContent, secondContent, callBackMethod);

                }

            }
        } catch (Exception e) {
            LogUtil.w(e);
        }

    }


    private void showTipDialog(final String content,final String firstContent,final String secondContent,final String callBackMethod) {
        // Nothing shows without content and a first label; runOnUiThread makes the dialog work run
        // on the UI thread whichever thread called.
        if (!StringUtil.isNull(content) && !StringUtil.isNull(firstContent)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mChooseDialog == null) {
                        mChooseDialog = new IntegralResultDialog(BaseShangChengWebViewActivity.this);
                    }
                    if(!StringUtil.isNull(secondContent)){
                        mChooseDialog.setDialogText("", content, "", firstContent,secondContent);
                    }else{
                        mChooseDialog.setDialogText("", content, "", firstContent,"");
                    }

                    // A dialog already showing is not shown again, but its texts were still
                    // updated above.
                    if (!isFinishing() && !mChooseDialog.isShowing()) {
                        mChooseDialog.show();
                    }

                    // The listener is replaced on every call, so a click answers the latest
                    // callBackMethod: positive sends "0", negative sends "1".
                    mChooseDialog.setOnPositiveListener(new IntegralResultDialog.OnDialogClick() {
                        @Override
                        public void onPositiveClick() {

                            // Once the activity is finishing, neither the dismiss nor the callback
                            // happens.
                            if (!isFinishing()) {
                                mChooseDialog.dismiss();

                                if (!StringUtil.isNull(callBackMethod)) {
                                    nativeCallBackJs("0", callBackMethod);
                                }
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            if (!isFinishing()) {
                                mChooseDialog.dismiss();

                                if (!StringUtil.isNull(callBackMethod)) {
                                    nativeCallBackJs("1", callBackMethod);
                                }
                            }
                        }
                    });
                }
            });

        }
    }


    /**
     * 显示或隐藏加载条
     */
    public void loadingbar(String json, String callBackMethod) {
        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);

        // Without JSON nothing changes; the progress dialog is created on first use and kept for
        // later calls.
        if (!StringUtil.isNull(json)) {

            if(progressDialog == null){
                progressDialog = new ProgressDialog(BaseShangChengWebViewActivity.this);
            }

            try {
                JSONObject object = new JSONObject(json);
                if (object != null) {
                    String cmd = object.optString("cmd");
                    String type = object.optString("type");
                    String text = object.optString("text");

                    // Any cmd other than show, a missing one included, hides the dialog.
                    if ("show".equals(cmd)) {
                        if (!isFinishing()) {
                            progressDialog.setMessage(StringUtil.isNull(text) ? "" : text);
                            // type "1" makes the dialog non-cancelable; any other type lets the
                            // user cancel it.
                            if("1".equals(type)){
                                progressDialog.setCancelable(false);
                            }else{
                                progressDialog.setCancelable(true);
                            }
                            progressDialog.show();
                        }

                    } else {
                        if (progressDialog != null && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.w(e);
            }
            
        }

    }


    /**
     * 获取用户等级
     */
    public void user_rank(String json, String callBackMethod) {

        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);
        // Answers only when a callback is named; the rank comes from the static userGrade.
        if (!StringUtil.isNull(callBackMethod)) {
            ParamBuilder builder = new ParamBuilder();
            builder.append("rank", String.valueOf(Tao800Application.userGrade));
            nativeCallBackJs(Tao800API.parseBackJsonValue(builder.getParamList()), callBackMethod);
        }
    }


    /**
     * 设置用户默认地址
     */
    public void set_useraddress(String json, String callBackMethod) {

        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);

        try {
            if (!StringUtil.isNull(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    // Both values are kept in fields after the address list is opened; 110 is the
                    // request code passed to that list.
                    reloadAddressUrl = jsonObject.optString("reload_url");
                    addressId = jsonObject.optString("address_id");
                    ShopAddressListActivity.invoke(BaseShangChengWebViewActivity.this, addressId, 110);
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }


    /**
     * 获取用户定位编码和地名编码
     */
    public void get_location(String json, String callBackMethod) {

        LogUtil.d("json = " + json + ",callBackMethod = " + callBackMethod);
        if (!StringUtil.isNull(callBackMethod)) {
            ParamBuilder builder = new ParamBuilder();
            // If either the stored province name or its code is missing, both are replaced by a
            // fixed default pair, so the page never gets a name without its matching code.
            if (StringUtil.isNull(PreferencesUtils.getString("address_provance")) || StringUtil.isNull(PreferencesUtils.getString("address_provance_code"))) {
                builder.append("pvcname", "北京市");
                builder.append("pvcid", "110000");
            } else {
                builder.append("pvcname", PreferencesUtils.getString("address_provance"));
                builder.append("pvcid", PreferencesUtils.getString("address_provance_code"));

            }
            nativeCallBackJs(Tao800API.parseBackJsonValue(builder.getParamList()), callBackMethod);
        }


    }


    /**
     * 修改返回方式
     */
    public void back_reload(String json, String callBackMethod) {

        // Only sets the flag; json and callBackMethod are ignored and no reply is sent.
        isBackReload = true;

    }



    /**
     * 回调在H5页面中定义的javascript方法
     *
     * @param jsonParam      回调参数
     * @param callBackMethod 回调方法名
     */
    public void nativeCallBackJs(String jsonParam, String callBackMethod) {
        // Both a callback name and a non-empty parameter are required; otherwise nothing is sent.
        if (!isFinishing() && !StringUtil.isNull(callBackMethod) && !StringUtil.isNull(jsonParam)) {
            // 转义参数，使其在单引号字符串中保持原样
            String escapedParam = jsonParam.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped; in the other order the backslash
            // put before a quote would be doubled too. Example: param {"rank":"0"} with callback
            // cb gives javascript: cb('{"rank":"0"}').
            String url = "javascript: " + callBackMethod + "('" + escapedParam + "')";
            LogUtil.d("url == " + url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The url is loaded with the shared WebViewHeadSetting header map.
                    mWebView.loadUrl(url, WebViewHeadSetting.headMap);
                }
            });
        }
    }


    /**
     * No-argument form: callback cb becomes javascript: cb(), with the same finishing and
     * empty-name checks.
     */
    public void nativeCallBackJs(String callBackMethod) {
        if (!isFinishing() && !StringUtil.isNull(callBackMethod)) {
            String url = "javascript: " + callBackMethod + "()";
            LogUtil.d("url == " + url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url, WebViewHeadSetting.headMap);
                }
            });
        }
    }



}
