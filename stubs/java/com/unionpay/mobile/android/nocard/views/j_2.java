// Stand-in for the UnionPay mobile pay SDK (com.unionpay.mobile.android.nocard.views.j, obfuscated):
// the first pay screen (id 1). A plain stand-in, an empty view.
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;

/** 无卡支付的首页 */
public class j_2 extends b_2 {

    public j_2(Context context) {
        super(context);
    }
}
