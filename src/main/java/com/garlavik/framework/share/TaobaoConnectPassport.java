/*
 * Signs in through the deals passport's partner-login page whose path ends in taobao, and keeps
 * the resulting ticket under type 7. WeiboAuthenticatedActivity loads getAuthUrl and passes every
 * page start to authenticated. That method saves the ticket from an https ticket URL and reports
 * failure for any URL that contains "error". Sharing is not implemented.
 */
package com.garlavik.framework.share;

import android.text.TextUtils;

import com.garlavik.framework.store.DB.beans.Preferences;

import java.util.HashMap;
import java.util.Map;

public class TaobaoConnectPassport extends Weibo {
    public final static int WEIBO_TYPE = 7;
    public final static String AUTH_URL = "https://passport.deals.example/sso/partner_login/taobao?";

    public final static String PASSPORT_LOGIN_URL = "http://passport.deals.example/m/sessions/ticket";
    public final static String PASSPORT_HTTPS_LOGIN_URL = "https://passport.deals.example/m/sessions/ticket";

    public TaobaoConnectPassport() {
        super();
        type = WEIBO_TYPE;
    }

    @Override
    public String getAuthUrl() {
        Map<String, String> features = new HashMap<String, String>();

        features.put("client_id", appKey);
        features.put("return_to", callBackUrl);
        features.put("view", "wap");

        return AUTH_URL + ShareBridge.encodeUrl(features);
    }

    @Override
    public boolean authenticated(String url, WeiboAuthenticationListener listener) {
        boolean handled = false;

        if (url.startsWith(PASSPORT_HTTPS_LOGIN_URL)) {
            String ticket = null;
            String[] urls = url.split("/");
            int count = urls.length;
            // the ticket is the path segment following "ticket"
            for (int i = 0; i < count; i++) {
                if ("ticket".equals(urls[i])) {
                    if (i + 1 < count) {
                        ticket = urls[i + 1];
                    }

                    break;
                }
            }

            // A URL that ends at "ticket" stores nothing and returns false. The ticket is saved
            // with no expiry argument.
            if (!TextUtils.isEmpty(ticket)) {
                Preferences.getInstance().save(WeiboConstance.WEIBO_TOKEN_PREFIX + type, ticket);
                handled = true;
            }

        } else if (url.contains("error")) {
            handled = true;
            listener.onAuthenticationFailure("登录失败");
        }

        return handled;
    }

    @Override
    public void share(Message message, String token, WeiboShareListener listener) {
        // no implementation
    }
}
