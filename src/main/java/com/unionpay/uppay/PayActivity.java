/*
 * Payment activity subclass that loads the native library entryex when the class is initialized,
 * returns a j_2 view for id 1 (null otherwise) and a new UPPayEngine on each call.
 */
package com.unionpay.uppay;

import com.unionpay.mobile.android.nocard.utils.UPPayEngine;
import com.unionpay.mobile.android.nocard.views.b_2;
import com.unionpay.mobile.android.nocard.views.j_2;
import com.unionpay.mobile.android.plugin.BaseActivity;

public final class PayActivity extends BaseActivity {
	
	static {
		System.loadLibrary("entryex");
	}
	
	@Override
	public final b_2 a(int id) {
		if (id == 1)
			return new j_2(this);
		return null;
	}

	@Override
	public final UPPayEngine c() {
		return new UPPayEngine(this);
	}

}
