package com.garlavik.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 主接口与固定地址（notes/core.md §3.4 #24-#27）：推送轮询、意见反馈（验 MD5 签名）、checkconfig
 * （tips 与 version，支持 If-Modified-Since）、淘宝站点控制、商品收藏，以及 version 指向的安装包和应用图标。
 */
final class MainApi {

    static final String API_HOST = "api.shop.example";
    static final String CONFIG_HOST = "m.api.example";
    static final String APK_URL = "http://" + DealData.IMAGE_HOST + "/download/hongbao.apk";
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);
    // 与 FeedBackActivity 相同的签名盐
    private static final String FEEDBACK_SALT = "FEEDBACK_SALT_PLACEHOLDER_";

    private MainApi() {
    }

    static void routes() {
        StubServer.route("GET", API_HOST, "/pushv3.2/public", MainApi::push);
        StubServer.route("POST", API_HOST, "/user/feedback", MainApi::feedback);
        StubServer.route("GET", CONFIG_HOST, "/api/checkconfig/v3", MainApi::checkConfig);
        StubServer.route("GET", API_HOST, "/shop/clientcontrol/android/1/client.json", MainApi::siteControl);
        StubServer.route("POST", API_HOST, "/user/favorites", call -> favorite(call, call.get("dealId"), true));
        StubServer.prefixRoute("POST", API_HOST, "/user/favorites/",
                call -> favorite(call, call.path.substring("/user/favorites/".length()), false));
        StubServer.route("GET", DealData.IMAGE_HOST, "/download/hongbao.apk", MainApi::apk);
        StubServer.route("GET", DealData.IMAGE_HOST, "/ms/apphd/static/img/m/logo_app.png", MainApi::appIcon);
    }

    // {"topics":[...]}，只给 hongbao 的 android 端
    private static void push(Call call) throws IOException {
        boolean ours = "hongbao".equals(call.get("product")) && "android".equals(call.get("platform"));
        List<Object> topics = ours ? StubServer.state.pushes : new ArrayList<>();
        call.json(200, Json.obj("topics", topics));
    }

    // status 0 成功，1 签名不符，2 内容或联系方式为空
    private static void feedback(Call call) throws IOException {
        String content = call.get("content");
        String contact = call.get("contact");
        String expected = md5(FEEDBACK_SALT + call.get("platform") + call.get("product") + call.get("version")
                + contact + content + call.get("extinfo"));
        if (content == null || content.isEmpty() || contact == null || contact.isEmpty()) {
            call.json(200, Json.obj("status", 2, "msg", "内容或联系方式为空"));
        } else if (!expected.equalsIgnoreCase(call.get("key"))) {
            call.json(200, Json.obj("status", 1, "msg", "签名错误"));
        } else {
            StubServer.state.lastFeedback = content;
            call.json(200, Json.obj("status", 0, "msg", "感谢您的反馈"));
        }
    }

    // 配置：tips 数组（{key, content}）与最新版本 version
    private static void checkConfig(Call call) throws IOException {
        if (!"hongbao".equals(call.get("product")) || !"android".equals(call.get("platform"))) {
            call.json(400, Json.obj("message", "unknown product or platform"));
            return;
        }
        // 条件 GET：带 Last-Modified；If-Modified-Since 之后没有改过时答 304，不带内容
        call.exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(StubServer.state.configModified));
        String since = call.exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && !Instant.from(HTTP_DATE.parse(since)).isBefore(StubServer.state.configModified)) {
            call.send(304, "application/json; charset=utf-8", new byte[0]);
            return;
        }
        List<Object> tips = new ArrayList<>();
        for (Map.Entry<String, Object> tip : StubServer.state.tips.entrySet()) {
            tips.add(Json.obj("key", tip.getKey(), "content", tip.getValue()));
        }
        call.json(200, Json.obj("version", StubServer.state.version, "tips", tips));
    }

    // 淘宝站点控制（LOAD_SITE_INFO）：站点数组，应用只用第一个
    private static void siteControl(Call call) throws IOException {
        call.json(200, Json.list(StubServer.state.site));
    }

    // 收藏（add）或取消收藏商品：status 1 成功，0 未登录或商品不存在
    private static void favorite(Call call, String dealId, boolean add) throws IOException {
        State s = StubServer.state;
        State.User user = s.sessionUser(call);
        if (user == null || !s.data.hasDeal(dealId)) {
            call.json(200, Json.obj("status", 0, "msg", user == null ? "请先登录" : "商品不存在"));
            return;
        }
        Set<String> deals = s.favorites.computeIfAbsent(user.id, id -> new LinkedHashSet<>());
        if (add) {
            deals.add(dealId);
        } else {
            deals.remove(dealId);
        }
        call.json(200, Json.obj("status", 1));
    }

    // 安装包替身：一个写着版本号的 zip
    private static void apk(Call call) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // A real Android APK is a signed zip that carries an AndroidManifest.xml, but this
            // archive holds only version.txt with the version_name text, so the Android package
            // installer cannot install it.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(StubServer.state.version.get("version_name")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        call.send(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private static void appIcon(Call call) throws IOException {
        call.send(200, "image/png", Png.make(96, 96, 0xe53935));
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
