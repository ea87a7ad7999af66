package com.garlavik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 服务端替身：代替应用的后台（通行证、红包、买家地址、推送、反馈、配置与图片），在 127.0.0.1 的
 * 80（HTTP）与 443（HTTPS）端口按 Host 与路径应答，状态全在内存里；另有供测试读写状态的钩子。
 */
public final class StubServer {

    /** 一条路由的处理 */
    interface Route {
        void handle(Call call) throws IOException;
    }

    private static final String PASSWORD = "changeit";
    private static final Map<String, Route> ROUTES = new HashMap<>();
    // 按路径前缀匹配的路由（图片）
    private static final List<Object[]> PREFIX_ROUTES = new ArrayList<>();
    // 每个路径收到的请求数，reset 时清零
    private static final Map<String, Integer> HITS = new HashMap<>();
    // 每个路径最近一次请求的参数，reset 时清空
    private static final Map<String, Map<String, String>> LAST_PARAMS = new HashMap<>();

    static State state = new State();
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    static {
        Passport.routes();
        RedPacketApi.routes();
        DealData.routes();
        BuyApi.routes();
        MainApi.routes();
        WeiboApi.routes();
        PayApi.routes();
    }

    private StubServer() {
    }

    static void route(String method, String host, String path, Route route) {
        ROUTES.put(method + " " + host + path, route);
    }

    static void prefixRoute(String method, String host, String prefix, Route route) {
        PREFIX_ROUTES.add(new Object[]{method + " " + host + prefix, route});
    }

    // 启动两个端口；已启动时什么也不做
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        HttpServer plain = null;
        try {
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            plain = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            plain.createContext("/", StubServer::dispatch);
            plain.setExecutor(executor);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            secure.createContext("/", StubServer::dispatch);
            secure.setExecutor(executor);
            plain.start();
            secure.start();
            http = plain;
            https = secure;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            if (plain != null) {
                plain.stop(0);
            }
            executor.shutdownNow();
            throw new IllegalStateException("服务端替身启动失败", e);
        }
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
    }

    // 证书库即测试用的 trustStore（构建用 keytool 生成，别名 stub）
    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = PASSWORD.toCharArray();
        KeyStore store = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            String key = call.method + " " + call.host + call.path;
            synchronized (StubServer.class) {
                HITS.merge(call.path, 1, Integer::sum);
                LAST_PARAMS.put(call.path, call.params());
                Route route = ROUTES.get(key);
                for (int i = 0; route == null && i < PREFIX_ROUTES.size(); i++) {
                    if (key.startsWith((String) PREFIX_ROUTES.get(i)[0])) {
                        route = (Route) PREFIX_ROUTES.get(i)[1];
                    }
                }
                if (route == null) {
                    call.json(404, Json.obj("message", "not found: " + key));
                } else {
                    route.handle(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // 应答头已发出
            }
        } finally {
            exchange.close();
        }
    }

    // ---- 测试钩子 ----

    // 清空全部状态，设置回到默认
    public static synchronized void reset() {
        state = new State();
        HITS.clear();
        LAST_PARAMS.clear();
        WeiboApi.reset();
    }

    // 自上次 reset 以来这个路径收到的请求数（用来确认某个请求没有发出）
    public static synchronized int hits(String path) {
        return HITS.getOrDefault(path, 0);
    }

    // 这个路径最近一次请求的参数（查询串加表单体），没有请求过时为 null
    public static synchronized Map<String, String> lastParams(String path) {
        return LAST_PARAMS.get(path);
    }

    // 清空替身持有的推送消息（reset 后持有的是今日上新的品牌团）
    public static synchronized void clearPushes() {
        state.pushes.clear();
    }

    // 加一条推送消息：时间窗 begin-end，发送时间取 begin；pushImage 为大图地址，空串为没有
    public static synchronized void addPush(String id, String type, String title, String message, String pushImage,
                                            LocalDateTime begin, LocalDateTime end) {
        state.pushes.add(Json.obj("type", type, "id", id, "data", "", "title", title, "message", message,
                "imgurl", "", "show_model", 1, "push_image", pushImage, "begin_time", State.time(begin),
                "end_time", State.time(end), "datetime", State.time(begin)));
    }

    // 最近发给这个手机号的短信验证码（注册、找回密码、领奖共用），没有时为 null
    public static synchronized String lastSmsCode(String phone) {
        String[] sent = state.sms.get(phone);
        return sent == null ? null : sent[1];
    }

    // 建一个只有用户名、没有手机号的老账号（用于绑定手机的流程），返回用户 id
    public static synchronized String addUser(String name, String password) {
        return state.addUser(name, null, password).id;
    }

    // 建一个用手机号注册过的账号（同注册：用户名即手机号），返回用户 id
    public static synchronized String addPhoneUser(String phone, String password) {
        return state.addUser(phone, phone, password).id;
    }

    // 领奖验证码开关：开时未登录摇到的 ≥5 元的奖领取前要短信验证码
    public static synchronized void setVerifySwitch(boolean on) {
        state.verifySwitch = on;
    }

    // 每台设备或每个用户每天的摇奖次数（默认 3）
    public static synchronized void setDailyChances(int chances) {
        state.dailyChances = chances;
    }

    // 下一次摇奖的结果（元，0 为没摇到），只生效一次
    public static synchronized void setNextPrize(int price) {
        state.nextPrize = price;
    }

    // 重新生成首页商品数据集，共 count 个（默认 45）
    public static synchronized void setDealCount(int count) {
        state.data = new DealData(count, LocalDateTime.now());
    }

    // checkconfig 里 "version" 对象给出的最新版本
    public static synchronized void setVersion(int code, String name, String description, boolean mustUpdate) {
        state.version = Json.obj("product", "hongbao", "version_code", code, "version_name", name,
                "description", description, "must_update", mustUpdate, "url", MainApi.APK_URL);
        // 修改时间至少比上次晚一秒，同一秒内的修改也能被 If-Modified-Since 看出
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        Instant next = state.configModified.plusSeconds(1);
        state.configModified = now.isAfter(next) ? now : next;
    }

    // checkconfig 里的一条 tip（key 与 content，content 为文字、数字或布尔），如淘宝 cookie 规则
    // "tao800.shangcheng.checkconfig.a" 的 JSON 文字
    public static synchronized void setTip(String key, Object content) {
        state.tips.put(key, content);
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        Instant next = state.configModified.plusSeconds(1);
        state.configModified = now.isAfter(next) ? now : next;
    }

    // 把一个红包标为已使用（应用里没有花红包的流程）；id 是领到的顺序号，从 "1" 起
    public static synchronized void usePacket(String id) {
        state.packet(id).used = LocalDateTime.now().withNano(0);
    }

    // 把一个红包的获得与到期时间都提前 days 天；到期时间已过的即已过期
    public static synchronized void agePacket(String id, int days) {
        State.RedPacket p = state.packet(id);
        p.created = p.created.minusDays(days);
        p.end = p.end.minusDays(days);
    }

    // 最近一条验签通过的反馈内容，没有时为 null
    public static synchronized String lastFeedback() {
        return state.lastFeedback;
    }

    // 像支付宝那样给一段支付结果签名（SHA1WithRSA，Base64），用的是支付接口发出的 pub_key 对应的私钥
    public static String alipaySign(String content) {
        return PayApi.alipaySign(content);
    }
}
