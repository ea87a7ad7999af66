/*
 * Takes the share posts the app sends to four microblog services, keeps each accepted post in one
 * list for the statuses() hook, and answers in each service's own response shape. All handlers
 * draw ids from one shared counter. Sina and Tencent share one last-text map keyed by token alone,
 * so a token that repeats its text is refused on either host. StubServer.reset() calls reset()
 * here to empty all three stores.
 */
package com.garlavik.stub;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 微博开放接口（framework.share 发微博）：新浪 statuses/update、upload_url_text、upload（multipart，图片在 pic），
 * 开心网 records/add，人人网 restserver.do（feed.publishFeed，验 sig），腾讯微博 t/add_pic_url。
 * 记下每条发出的微博，按各家的格式应答；access_token 不空即当作有效。
 * 失败的应答：新浪、腾讯同一 token 连发相同内容（20019 / ret 4），开心网同一 token 30 秒内再发（error_code 400），
 * 人人网 sig 不符（error_code 104）。
 */
public final class WeiboApi {

    static final String SINA_HOST = "api.weibo.com";
    static final String KAIXIN_HOST = "api.kaixin001.com";
    static final String RENREN_HOST = "api.renren.com";
    static final String TENCENT_HOST = "open.t.qq.com";
    /** 人人网给应用的 secret，sig 用它验；测试里的应用用这个 */
    public static final String RENREN_APP_SECRET = "renren-app-secret";

    private static final List<Map<String, String>> STATUSES = new ArrayList<>();
    // 每个 token 上一条的内容（新浪、腾讯判重）
    private static final Map<String, String> LAST_TEXT = new HashMap<>();
    // 开心网每个 token 上一条的时间，毫秒
    private static final Map<String, Long> LAST_KAIXIN = new HashMap<>();
    private static long nextId = 3500000000000001L;

    private WeiboApi() {
    }

    static void routes() {
        StubServer.route("POST", SINA_HOST, "/2/statuses/update.json", WeiboApi::sina);
        StubServer.route("POST", SINA_HOST, "/2/statuses/upload_url_text.json", WeiboApi::sina);
        StubServer.route("POST", SINA_HOST, "/2/statuses/upload.json", WeiboApi::sina);
        StubServer.route("POST", KAIXIN_HOST, "/records/add.json", WeiboApi::kaixin);
        StubServer.route("POST", RENREN_HOST, "/restserver.do", WeiboApi::renren);
        StubServer.route("POST", TENCENT_HOST, "/api/t/add_pic_url", WeiboApi::tencent);
    }

    static synchronized void reset() {
        STATUSES.clear();
        LAST_TEXT.clear();
        LAST_KAIXIN.clear();
    }

    /**
     * 测试钩子：发成功的微博，按收到的顺序；每条有 host、token、text，带图的有 pic（图片地址或上传的文件名），
     * 上传文件的另有 pic_size（字节数）
     */
    public static synchronized List<Map<String, String>> statuses() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> status : STATUSES) {
            copy.add(new HashMap<>(status));
        }
        return copy;
    }

    private static synchronized void sina(Call call) throws IOException {
        Map<String, String> params = call.path.endsWith("/upload.json") ? multipart(call) : call.params();
        String token = params.get("access_token");
        String text = params.get("status");
        // Any non-empty access_token is accepted here and in the other three handlers, whereas the
        // real services check the token itself and reject one they did not issue.
        if (token == null || token.isEmpty()) {
            call.json(401, Json.obj("error", "invalid_access_token", "error_code", 21332, "request", call.path));
        } else if (text != null && text.equals(LAST_TEXT.get(token))) {
            call.json(400, Json.obj("error", "repeat content!", "error_code", 20019, "request", call.path));
        } else {
            LAST_TEXT.put(token, text);
            // upload_url_text 的图片地址在 url，upload 的图片文件在 pic；update 只有文字
            String pic = null;
            if (call.path.endsWith("/upload_url_text.json")) {
                pic = params.get("url");
            } else if (call.path.endsWith("/upload.json")) {
                pic = params.get("pic");
            }
            Map<String, String> status = record(SINA_HOST, token, text, pic);
            if (params.containsKey("pic_size")) {
                status.put("pic_size", params.get("pic_size"));
            }
            long id = nextId++;
            call.json(200, Json.obj("id", id, "idstr", String.valueOf(id), "text", text));
        }
    }

    private static synchronized void kaixin(Call call) throws IOException {
        String token = call.get("access_token");
        long now = System.currentTimeMillis();
        Long last = token == null ? null : LAST_KAIXIN.get(token);
        if (token == null || token.isEmpty()) {
            call.json(401, Json.obj("error_code", 401, "error", "invalid access_token", "request", call.path));
        } else if (last != null && now - last < 30 * 1000L) {
            call.json(400, Json.obj("error_code", 400, "error", "30秒内只能发一篇", "request", call.path));
        } else {
            LAST_KAIXIN.put(token, now);
            record(KAIXIN_HOST, token, call.get("content"), call.get("picurl"));
            call.json(200, Json.obj("rid", nextId++));
        }
    }

    // sig = md5(除 sig 外的参数按名排序拼成 k=v 串 + secret)
    private static synchronized void renren(Call call) throws IOException {
        Map<String, String> params = new TreeMap<>(call.params());
        String sig = params.remove("sig");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue());
        }
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            call.json(200, Json.obj("error_code", 2002, "error_msg", "access_token is required"));
        } else if (!md5(signed + RENREN_APP_SECRET).equalsIgnoreCase(sig)) {
            call.json(200, Json.obj("error_code", 104, "error_msg", "Incorrect signature"));
        } else if (!"feed.publishFeed".equals(params.get("method"))) {
            call.json(200, Json.obj("error_code", 3, "error_msg", "Unknown method"));
        } else {
            Map<String, String> status = record(RENREN_HOST, token, params.get("description"), params.get("image"));
            status.put("name", params.get("name"));
            status.put("url", params.get("url"));
            call.json(200, Json.obj("post_id", nextId++));
        }
    }

    private static synchronized void tencent(Call call) throws IOException {
        String token = call.get("access_token");
        String text = call.get("content");
        if (token == null || token.isEmpty()) {
            call.json(200, Json.obj("ret", 3, "errcode", 2, "msg", "check sign error", "data", null));
        } else if (text != null && text.equals(LAST_TEXT.get(token))) {
            call.json(200, Json.obj("ret", 4, "errcode", 13, "msg", "重复发表", "data", null));
        } else {
            LAST_TEXT.put(token, text);
            record(TENCENT_HOST, token, text, call.get("pic_url"));
            long id = nextId++;
            call.json(200, Json.obj("ret", 0, "errcode", 0, "msg", "ok",
                    "data", Json.obj("id", String.valueOf(id), "time", System.currentTimeMillis() / 1000)));
        }
    }

    private static Map<String, String> record(String host, String token, String text, String pic) {
        Map<String, String> status = new HashMap<>();
        status.put("host", host);
        status.put("token", token);
        status.put("text", text);
        if (pic != null) {
            status.put("pic", pic);
        }
        STATUSES.add(status);
        return status;
    }

    // multipart/form-data 的各段：文字段为值；文件段的值为文件名，另记 <名>_size 为字节数
    private static Map<String, String> multipart(Call call) throws IOException {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 一字节一字符，便于按字节切分
        String body = new String(call.exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            if (file != null) {
                fields.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                fields.put(name + "_size", String.valueOf(content.length()));
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
