/*
 * Click handler that invokes c() on whatever dialog the owning EntryActitivy currently holds.
 */
package com.unionpay.uppay;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	final EntryActitivy activity;
	
	CancelClickListener(EntryActitivy entryActitvy){
		this.activity = entryActitvy;
	}
	public final void onClick(View view) {
		this.activity.dialog.c();
	}

}
