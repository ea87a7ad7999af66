/*
 * Polls a push endpoint and turns the messages it returns into system notifications. doPolling
 * reads the app_push_flag preference and, when it is "true", starts a PollingTask. The task's
 * background step calls requestServer, and its main-thread step parses the reply and passes the
 * list to sendToNotification. Messages already recorded in PushMessageTable are skipped, and each
 * message that is shown is saved there so later polls skip it.
 */
package com.garlavik.hongbao.polling;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.image.image13.Image13lLoader;
import com.garlavik.framework.image.universalimageloader.core.assist.FailReason;
import com.garlavik.framework.image.universalimageloader.core.assist.ImageLoadingListener;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.polling.AbstractPolling;
import com.garlavik.framework.store.DB.beans.Preferences;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.PushMessage;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.db.PushMessageTable;
import com.garlavik.hongbao.parser.PushParser;
import com.garlavik.hongbao.util.PushAlarmUtils;
import com.garlavik.hongbao.util.Zhe800Util;

import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PushPolling extends AbstractPolling {

	@Override
	protected boolean checkAndInitialize() {
		// Needs no setup, so polling is allowed to start.
		return true;
	}

	@Override
	public Object doPolling() {
		LogUtil.d("push 启动");
		// An unset preference counts as enabled; any value other than the exact string "true",
		// such as "false" or "TRUE", turns off the request.
		String pushFlag = Preferences.getInstance().getDefault("app_push_flag", "true");
		if (pushFlag.equals("true")) {
			new PollingTask().execute();
		}
		// The request runs asynchronously, so there is never a result to return here.
		return null;
	}

	private class PollingTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Stays null if requestServer throws; requestServer also returns null on a non-200
			// status, and both cases reach onPostExecute.
			String json = null;
			try {
				json = requestServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		/* 
		 * 先去掉离线消息的，然后去掉已经弹出过的消息
		 */
		@Override
		protected void onPostExecute(String json) {
			// Any exception from parsing or from showing notifications is logged rather than
			// thrown out of this main-thread callback.
			try {
				List<PushMessage> listData = PushParser.parserPushMessage(json);
				if (!Zhe800Util.isEmpty(listData)) {
					sendToNotification(listData);
				}
			} catch (Exception e) {
				LogUtil.w(e);
			}
		}
	}

	@Override
	public Object getData(Object... params) {
		return null;
	}

	private String requestServer() throws Exception {
		ParamBuilder params = new ParamBuilder();
		params.append("platform", "android");
		params.append("product", "hongbao");
		params.append("channelid", AppConfig.PARTNER_ID);
		params.append("imei", DeviceInfo.getDeviceId());
		params.append("cityid", Zhe800Util.getCityId());
		// Sent as width x height, for example 720x1280.
		params.append("resolution", ScreenUtil.WIDTH + "x" + ScreenUtil.HEIGHT);

		// The user id is added only for a logged-in session; anonymous polls omit it.
		if (Session2.isLogin()) {
			params.append("user_id", Session2.getLoginUser().getId());
		}
		DefaultHttpClient httpClient = NetworkService.getInstance().getHttpClient();
		HttpGet request = new HttpGet(Tao800API.parseGetUrl(params.getParamList(), Tao800API.getNetwork().PUSH_URL));
		request.addHeader("Accept-Encoding", "gzip");
		HttpResponse response = httpClient.execute(request);
		String content = null;
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// Gzip is requested, but the body is gunzipped only when the response declares a gzip
			// Content-Encoding; otherwise it is read as plain text.
			if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
				InputStream instream = new GZIPInputStream(entity.getContent());
				content = StringUtil.getFromStream(instream);
			} else {
				content = EntityUtils.toString(entity);
			}
		} else {
			// On a non-200 status the entity is consumed so its connection can be released, and
			// null is returned.
			EntityUtils.consume(response.getEntity());
		}
		return content;
	}

	private void sendToNotification(List<PushMessage> results) {
		if (!Zhe800Util.isEmpty(results)) {
			Zhe800Util.initAnalytics();
			// Offline messages are pruned before the loop runs the per-message duplicate check.
			PushMessageTable.getInstance().removeOffMsg(results);

			for (int i = 0; i < results.size(); i++) {
				if (!PushMessageTable.getInstance().hasPushMsg(results.get(i))) {

					// The message's own id gives the request code, so a later poll's message
					// never replaces the intent of an older notification still shown.
					final PushMessage msg = results.get(i);
					// With an image URL, the notification and the save both wait for a successful
					// load, so a failed or cancelled load leaves the message unsaved and
					// hasPushMsg will not filter it on the next poll.
					if (msg.pushImage != null && !"".equals(msg.pushImage)) {
						Image13lLoader.getInstance().loadImage(msg.pushImage, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								PushAlarmUtils.showNotification(msg.getId().hashCode(), Tao800Application.getInstance()
										.getString(R.string.app_name), msg, loadedImage);
								PushMessageTable.getInstance().save(msg);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					} else { /* show the alarm */
						PushAlarmUtils.showNotification(msg.getId().hashCode(), Tao800Application.getInstance().getString(
								R.string.app_name), msg, null);
						// Saving after showing records the message, so hasPushMsg filters it from
						// later polls.
						PushMessageTable.getInstance().save(msg);
					}

				}
			}
			// Called once per non-empty batch after the loop, even when every message was a
			// duplicate.
			PushAlarmUtils.setAlarm();
		}
	}
}
