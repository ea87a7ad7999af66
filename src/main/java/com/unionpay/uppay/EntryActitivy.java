/*
 * Screen that fetches a transaction number over HTTP and hands it to PayActivity. The connect and
 * retry buttons create the dialog and start run() on a background thread. run() picks a server
 * from exMode and useTestServer, requests the number, calls c() on the dialog and launches
 * PayActivity for a result. onActivityResult then reports the outcome through showMessage, which
 * acts only while a dialog exists.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.unionpay.mobile.android.net.d_2;
import com.unionpay.mobile.android.utils.h_2;
import com.unionpay.mobile.android.widgets.e_2;
import com.garlavik.hongbao.R;

public class EntryActitivy extends Activity implements Runnable {
	/**
	 * Keeps its last successful value, or stays empty, when a request fails; run() forwards it
	 * either way.
	 */
	private String tn = "";
	e_2 dialog = null;

	private final View.OnClickListener connectListener = new ConnectClickListener(
			this);
	private final View.OnClickListener retryListener = new RetryClickListener(
			this);

	private void showMessage(String message) {
		if (this.dialog != null) {
			this.dialog.a(new CancelClickListener(this), null);
			this.dialog.b(message);
		}
	}

	/**
	 * Selects the server in run() and is passed to PayActivity as ex_mode.
	 */
	String exMode = "01";
	boolean useTestServer = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null)
			showMessage(" 其它错误！ ");
		else {
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			// Results other than success, fail or cancel show no message.
			if (str.equalsIgnoreCase("success"))
				showMessage(" 支付成功！ ");
			else if (str.equalsIgnoreCase("fail"))
				showMessage(" 支付失败！ ");
			else if (str.equalsIgnoreCase("cancel"))
				showMessage(" 你已取消了本次订单的支付！ ");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list_adapter);
		com.unionpay.mobile.android.languages.c_2.a();

		com.unionpay.mobile.android.global.a_2.a(this);

		((Button) findViewById(R.id.btn_connect))
				.setOnClickListener(this.connectListener);
		((Button) findViewById(R.id.btn_retry))
				.setOnClickListener(this.retryListener);
	}

	@Override
	public void run() {

		String url = "https://mgate.unionpay.com/sim/gettn";
		// "00" keeps the default URL; "01" splits on useTestServer, "99" has its own URL, and
		// every other mode shares the non-test "01" URL.
		if (!exMode.equalsIgnoreCase("00")) {
			if (exMode.equalsIgnoreCase("01")) {
				if (useTestServer)
					url = "http://222.66.233.198:8080/sim/app.jsp?user=admin";
				else
					url = "http://222.66.233.198:8080/sim/gettnprivate";
			} else {
				if (exMode.equalsIgnoreCase("99")) 
					url = "http://202.101.25.178:8080/sim/gettn"; 
				else 	
					url = "http://222.66.233.198:8080/sim/gettnprivate";
			}
		}

		d_2 request = new d_2(url);
		com.unionpay.mobile.android.net.c_2 connection = new com.unionpay.mobile.android.net.c_2(request);
		int errCode = connection.a();
		// Zero from a() is treated as success; only then is the reply text trimmed into tn.
		if (errCode == 0) {
			this.tn = connection.c().trim();
			h_2.c("uppay", "mTn: " + this.tn);
		}
		this.dialog.c();
		String tnStr = this.tn;
		h_2.a("uppay", "tn:" + tn);

		Bundle bundle = new Bundle();
		bundle.putInt("reqOriginalId", 2);
		bundle.putString("ex_mode", exMode);
		bundle.putString("tn", tnStr);
		bundle.putBoolean("useNewVersion", true);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, PayActivity.class);
		// Request code 100 is not checked in onActivityResult, which handles every returned result
		// the same way.
		startActivityForResult(intent, 100);

	}

}
