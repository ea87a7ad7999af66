// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.nocard.views.b, obfuscated):
// the base type of the SDK's pay-screen views. A plain stand-in, an empty frame.
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;
import android.widget.FrameLayout;

/** 支付页面的基类 */
public abstract class b_2 extends FrameLayout {

    public b_2(Context context) {
        super(context);
    }
}
