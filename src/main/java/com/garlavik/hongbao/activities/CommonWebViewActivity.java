/*
 * Opens the URL from the "webview_url" extra in a CommonWebView, relying on BaseWebViewActivity
 * for link, progress and error handling. Through the InvokeLocal annotation, callHandler can reach
 * only openShareDialog, which reads share fields from a JSON string and opens HbShareDialog. The
 * back key steps back through WebView history before closing the activity.
 */
package com.garlavik.hongbao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.thirdparty.HbShareDialog;
import com.garlavik.hongbao.views.CommonWebView;

import org.json.JSONObject;

@InvokeLocal(method = "openShareDialog")
public class CommonWebViewActivity extends BaseWebViewActivity {
	@Override
	public int getViewKey() {
		return 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_common_webview);
		// Both views must be assigned before reLoad, because the base class throws if mWebView is
		// null and its progress callback uses mPBar.
		mWebView= (CommonWebView) this.findViewById(R.id.common_webview);
		mPBar=(ProgressBar)this.findViewById(R.id.progress_bar);
		initExtra();
		mWebView.setPassportCookie(mCurrentUrl);
		reLoad(mCurrentUrl,true);
		LogUtil.d("----------mUrl-------"+mCurrentUrl);
	}

	private void initExtra(){
		mCurrentUrl = getIntent().getStringExtra("webview_url");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * optString returns "" for missing keys, so the dialog opens only when pic_url, out_url and
	 * content are all non-empty; title may be empty. Malformed JSON is caught and logged.
	 */
	public void openShareDialog(String json,String callBackMethod) {
		LogUtil.d("-------------json------------" + json);
		try {
			JSONObject object = new JSONObject(json);
			String title = object.optString("title");
			String content = object.optString("content");
			String pic_url = object.optString("pic_url");
			String out_url = object.optString("out_url");

			if (!TextUtils.isEmpty(pic_url)&&!TextUtils.isEmpty(out_url)&&!TextUtils.isEmpty(content)) {
				HbShareDialog dialog = new HbShareDialog(this);
				dialog.commonShare(title, out_url, pic_url, content, 0);
			}
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigates WebView history first and falls back to the normal activity back only
		// when no earlier page exists.
		if (mWebView.canGoBack()){
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {

	}

	public static void invoke(Context context,String webUrl){
		Intent intent = new Intent(context,CommonWebViewActivity.class);
		intent.putExtra("webview_url",webUrl);
		context.startActivity(intent);
	}
}
