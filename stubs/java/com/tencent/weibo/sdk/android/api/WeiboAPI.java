// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.api.WeiboAPI).
// addPicUrl posts the status, as the SDK does, to open.t.qq.com/api/t/add_pic_url (the server
// stand-in answers there) on a worker thread, and calls back on the main thread with a
// ModelResult that is a success when the answer's ret is 0, or with null when no answer came.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 微博相关接口 */
public class WeiboAPI {

    private static final String ADD_PIC_URL = "https://open.t.qq.com/api/t/add_pic_url";

    private final AccountModel mAccount;

    public WeiboAPI(AccountModel account) {
        mAccount = account;
    }

    /** 发一条带网络图片的微博 */
    public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
                          String picUrl, int syncflag, int compatibleflag, final HttpCallback callback,
                          Class<?> targetClass, int resultType) {
        final String body = "oauth_version=2.a&scope=all&clientip=127.0.0.1&access_token=" + encode(mAccount.getAccessToken())
                + "&format=" + encode(format) + "&content=" + encode(content) + "&pic_url=" + encode(picUrl)
                + "&longitude=" + longitude + "&latitude=" + latitude + "&syncflag=" + syncflag
                + "&compatibleflag=" + compatibleflag;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ModelResult result;
                try {
                    JSONObject json = new JSONObject(post(body));
                    result = new ModelResult();
                    result.setSuccess(json.optInt("ret", -1) == 0);
                } catch (Exception e) {
                    // 没有应答
                    result = null;
                }
                final ModelResult answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ADD_PIC_URL).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            answer.write(buffer, 0, n);
        }
        in.close();
        return answer.toString("UTF-8");
    }
}
