// Stand-in for the UnionPay mobile pay SDK (com.unionpay.UPPayAssistEx). A plain stand-in, no
// UnionPay behind it: startPayByJAR starts the app's pay activity (a subclass of the SDK's
// plugin.BaseActivity stand-in) for a result, with the transaction number and the mode as extras.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/** 银联支付控件入口 */
public class UPPayAssistEx {

    /** 启动支付控件的 requestCode，结果的 "pay_result" 回到 activity 的 onActivityResult */
    private static final int REQUEST_PAY = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                     String tn, String mode) {
        // spId and sysProvider are dropped here, while the SDK passes them on to the pay activity.
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("ex_mode", mode);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
