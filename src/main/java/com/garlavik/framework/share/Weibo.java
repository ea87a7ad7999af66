/*
 * Base class for each sign-in and sharing provider. It is Serializable so that
 * WeiboAuthenticatedActivity can receive it as an intent extra. Subclasses set type, which keys
 * the token in Preferences.
 */
package com.garlavik.framework.share;

import com.garlavik.framework.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Weibo implements Serializable {
    public static final long serialVersionUID = 1L;

    public String appId;
    public String appKey;
    public String appSecret;
    public String spaceScope;
    public String callBackUrl;

    public int type;

    public abstract String getAuthUrl();

    public abstract boolean authenticated(String url, WeiboAuthenticationListener listener);

    public abstract void share(Message message, String token, WeiboShareListener listener);

    /**
     * Returns null for an empty string or for text that is not a JSON object, after printing the
     * parse error.
     */
    public JSONObject getObject(String json) {
        JSONObject jsonObj = null;
        if (!StringUtil.isEmpty(json)) {
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj;
    }
}
