/*
 * Collects feedback text and a contact, validates them locally, and posts them with an MD5 key to
 * FEEDBACK_URL. feedBack runs the checks, showing the shared dialog on the first failure, then
 * builds the parameters and the key and sends them through NetworkService. isSending is set before
 * the post and cleared in the callback, so onClick ignores taps while a request is outstanding. A
 * reply with HTTP 200 and JSON status 0 clears the form and closes the screen; any other reply
 * only shows a toast.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.util.MD5Util;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonDialog;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText mContentEdit;
    private EditText mContactEdit;
    private TextView mSendTv;
    /**
     * True from just before the post until the callback ends. Validation failures return before it
     * is set, so they never block the button.
     */
    private boolean isSending;

    private LinearLayout mBaseLaout;

    private CommonDialog mCommonDialog;

    @Override
    public int getViewKey() {
        return ViewKeys.FeedBackActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback_activity);
        initView();
    }

    private void initView() {
        TitleViewForHB mTitleView = new TitleViewForHB(this);
        mTitleView.setTitle(true, "意见反馈", getResources().getColor(R.color.deep_gray), "", "", R.drawable.bg_title);
        ((LinearLayout) findViewById(R.id.title_lin)).addView(mTitleView);

        mBaseLaout = (LinearLayout) findViewById(R.id.llayout_base);
        mContentEdit = (EditText) findViewById(R.id.edit_feedback_content);
        mContactEdit = (EditText) findViewById(R.id.edit_feedback_contact);
        mSendTv = (TextView) findViewById(R.id.btn_send);
        mSendTv.setOnClickListener(this);
    }

    private void feedBack() {
        final String content = mContentEdit.getText().toString().trim();
        final String contact = mContactEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure: empty content, empty contact,
        // then a contact that passes none of isEmail, isQQ and isMobilePhone.
        if (TextUtils.isEmpty(content)) {
            showCommonDialog(getResources().getString(R.string.content_can_not_empty));
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            showCommonDialog(getResources().getString(R.string.contact_can_not_empty));
            return;
        }
        if (!(Zhe800Util.isEmail(contact) || Zhe800Util.isQQ(contact) || Zhe800Util.isMobilePhone(contact))) {
            showCommonDialog(getResources().getString(R.string.contact_bad_format));
            return;
        }

        if (mSendTv != null) {
            Zhe800Util.hideSoftInputMethod(this, mSendTv);
        }
        isSending = true;

        Zhe800Util.showToast(this, "发送中...");
        HttpRequester requester = new HttpRequester();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("product", "hongbao");
        params.put("contact", contact);
        params.put("content", content);
        params.put("platform", "android");
        params.put("version", Tao800Application.getInstance().getVersionName());
        params.put("extinfo", Zhe800Util.getMobilePhoneInfo(this));

        // request signature: MD5 of the salted, concatenated request fields
        StringBuilder sb = new StringBuilder("FEEDBACK_SALT_PLACEHOLDER_");
        // Appends the platform and product literals, the version, contact, content and phone info
        // in that order. A value changed in params needs the same change here for the key to cover
        // it. getMobilePhoneInfo is called twice, so both calls must return the same text.
        sb.append("android").append("hongbao").append(Tao800Application.getInstance().getVersionName()).append(contact)
                .append(content).append(Zhe800Util.getMobilePhoneInfo(this));

        params.put("key", MD5Util.getMD5(sb.toString()));
        requester.setParams(params);
        NetworkService.getInstance().post(Tao800API.getNetwork().FEEDBACK_URL, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                LogUtil.d("------- " + status + " ------ " + result);
                // Only HTTP 200 bodies are parsed, as JSON with an integer "status". A missing
                // field or unparsable body leaves resultStatus at -1, which takes the failure
                // branch.
                if (status == 200) {
                    int resultStatus = -1;

                    try {
                        resultStatus = new JSONObject(result).getInt("status");
                    } catch (Exception e) {
                        LogUtil.w(e);
                    }

                    if (resultStatus == 0) {
                        Zhe800Util.showToast(FeedBackActivity.this, "发送成功!");
                        mContentEdit.setText("");
                        mContactEdit.setText("");
                        mBaseLaout.requestFocus();
                        finish();
                    } else {
                        Zhe800Util.showToast(FeedBackActivity.this, "发送失败，请检查您的网络设置");
                    }
                } else {
                    Zhe800Util.showToast(FeedBackActivity.this, R.string.label_net_error);
                }

                // Cleared on every branch of the response, so a failed send lets the user tap
                // again.
                isSending = false;
            }
        }, requester);

    }

    public void showCommonDialog(String message) {
        // One dialog is created lazily and reused. An open one is dismissed before its text is
        // replaced and it is shown again.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this, false);
        }
        if (mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }

        mCommonDialog.setDialogContent(message, "确定");
        mCommonDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mSendTv) {
            if (!isSending) {
                feedBack();
            }

        }
    }

    public static void invoke(Activity context) {
        context.startActivity(new Intent(context, FeedBackActivity.class));
    }
}
