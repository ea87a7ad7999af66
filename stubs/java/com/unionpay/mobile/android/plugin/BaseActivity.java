// Stand-in for the UnionPay mobile pay SDK's pay screen (com.unionpay.mobile.android.plugin.BaseActivity,
// obfuscated SDK). A plain stand-in, no UnionPay behind it: it shows the subclass's first view a(1),
// has the subclass's engine c() pay the "tn" extra, and finishes at once with that answer as the
// "pay_result" extra ("cancel" unless a test's own call set another, see UPPayEngine).
package com.unionpay.mobile.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.mobile.android.nocard.utils.UPPayEngine;
import com.unionpay.mobile.android.nocard.views.b_2;

/** 银联支付页 */
public abstract class BaseActivity extends Activity {

    /** 编号为 id 的支付页面 */
    public abstract b_2 a(int id);

    /** 支付引擎 */
    public abstract UPPayEngine c();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(a(1));
        String payResult = c().pay(getIntent().getStringExtra("tn"));
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
