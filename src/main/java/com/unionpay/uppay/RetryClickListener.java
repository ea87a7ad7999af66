/*
 * Works like the connect handler but clears useTestServer before starting run(), so in mode "01"
 * the retry always fetches from the non-test URL.
 */
package com.unionpay.uppay;

import android.view.View;

import com.unionpay.mobile.android.languages.c_2;
import com.unionpay.mobile.android.widgets.e_2;

final class RetryClickListener implements View.OnClickListener{
	final EntryActitivy activity;

	RetryClickListener(EntryActitivy entryActitvy) {
		this.activity = entryActitvy;
	}

	public final void onClick(View view) {
		this.activity.dialog = new e_2(this.activity, (byte) 0);
		this.activity.dialog.a(c_2.aD.M);
		this.activity.useTestServer = false;
		new Thread(this.activity).start();
	}
}
