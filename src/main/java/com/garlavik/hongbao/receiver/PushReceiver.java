/*
 * Shows a notification for each broadcast that carries the push action, using the PushMessage
 * serialized under "push_msg_key". If the message has an image URL, the notification waits for the
 * image loader and is shown with the bitmap; otherwise it is shown at once without one. The
 * message is then saved to PushMessageTable. Unlike polling, no duplicate check is made here, so
 * the same message broadcast twice is shown twice.
 */
package com.garlavik.hongbao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.image.image13.Image13lLoader;
import com.garlavik.framework.image.universalimageloader.core.assist.FailReason;
import com.garlavik.framework.image.universalimageloader.core.assist.ImageLoadingListener;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.PushMessage;
import com.garlavik.hongbao.db.PushMessageTable;
import com.garlavik.hongbao.util.PushAlarmUtils;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Broadcasts with any other action, or a null intent, are ignored.
	 */
	public static final String PUSH_ACTION = "com.tuan800.tao800.push_action";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception raised while reading the extra or showing the notification is logged
		// rather than thrown out of onReceive.
		try {

			if (intent != null && PUSH_ACTION.equals(intent.getAction())) {
				final PushMessage msg = (PushMessage) intent.getSerializableExtra("push_msg_key");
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
							// The current time cast to int gives each broadcast its own request
							// code, unlike polling, which uses the hash of the message id.
							PushAlarmUtils.showNotification((int) System.currentTimeMillis(), Tao800Application
									.getInstance().getString(R.string.app_name), msg, loadedImage);
							PushMessageTable.getInstance().save(msg);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				} else { /* show the alarm */
					PushAlarmUtils.showNotification((int) System.currentTimeMillis(), Tao800Application.getInstance()
							.getString(R.string.app_name), msg, null);
					PushMessageTable.getInstance().save(msg);
				}

			}
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}
}
