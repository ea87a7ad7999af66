/*
 * Base share screen. On create it looks up the stored token for mWeibo's type; it shows the
 * subclass view if a token exists and otherwise calls authenticate. When a sign-in screen started
 * with request code FLAG_OPEN_AUTH_REQUEST returns RESULT_OK, check runs again, and any other
 * result closes the screen.
 */
package com.garlavik.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavik.framework.store.DB.beans.Preferences;

public abstract class WeiboShareActivity extends Activity implements WeiboShareListener {
    protected Weibo mWeibo;
    protected String mToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        check();
    }

    protected void check() {
        // mWeibo must be set before check runs, or this throws NullPointerException.
        mToken = Preferences.getInstance().get(WeiboConstance.WEIBO_TOKEN_PREFIX + mWeibo.type);
        if (TextUtils.isEmpty(mToken)) {
            authenticate();
        } else {
            initView();
        }
    }

    public abstract void initView();

    public abstract void authenticate();

    protected final void share(Message message) {
        mWeibo.share(message, mToken, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == WeiboConstance.FLAG_OPEN_AUTH_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                check();
            } else {
                finish();
            }
        }
    }
}
