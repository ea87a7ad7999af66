/*
 * Holds all the in-memory data the handlers read and change: users, session tokens, the latest SMS
 * code per phone, per-day counters, unclaimed prizes, red packets, addresses, favorites, orders,
 * and settings that tests can change. Nothing here is synchronized; StubServer calls routes and
 * hooks while holding its class lock. Counters reset lazily, because counter() replaces any record
 * whose day is not today. remain() gives dailyChances, plus one if shared, minus used, and never
 * goes below zero; for example, 3 chances, shared, with 4 used gives 0. draw() returns a one-shot
 * nextPrize if one is set, and otherwise picks from PRICES, skipping index 0 when wifi is true.
 * Ids come from counters that start at 10001 for users and at 1 for packets and addresses. Tokens
 * and apikeys are random UUIDs with the dashes removed.
 */
package com.garlavik.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 服务端替身的全部内存状态：账号、会话、短信验证码、每日摇奖次数、未领取的奖、红包、收货地址、反馈，
 * 以及测试可调的设置。所有访问都在 StubServer 的锁里。
 */
final class State {

    // 奖金配置：下标 0 是“没摇到”，1-4 显示在首页按钮上
    static final int[] PRICES = {0, 1, 2, 5, 10};
    // 红包有效期（天）
    static final int PACKET_DAYS = 30;
    // 短信验证码的用途
    static final String SMS_REGISTER = "register";
    static final String SMS_RESET = "reset";
    static final String SMS_PRIZE = "prize";
    static final String COOKIE = "_t8s";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    /** 账号 */
    static final class User {
        String id;
        String name;
        String phone;
        String password;
        String accessToken;
    }

    /** 某设备或某用户当天的摇奖记录 */
    static final class Counter {
        LocalDate day;
        int used;
        boolean shared;
    }

    /** 未登录时摇到、等待登录后领取的奖 */
    static final class Prize {
        String deviceId;
        int price;
        boolean claimed;
    }

    /** 已领到账户里的红包 */
    static final class RedPacket {
        String id;
        String userId;
        int price;
        LocalDateTime created;
        LocalDateTime end;
        // 使用时间，未使用时为 null
        LocalDateTime used;
    }

    /** 收货地址 */
    static final class Address {
        String id;
        String userId;
        String receiverName;
        String mobile;
        String postCode;
        String provinceId;
        String provinceName;
        String cityId;
        String cityName;
        String countyId;
        String countyName;
        String address;
        int isDefault;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    // 会话 token -> 用户 id
    final Map<String, String> sessions = new HashMap<>();
    // 手机号 -> {用途, 验证码}，只留最近一条
    final Map<String, String[]> sms = new HashMap<>();
    // "u:<用户id>" 或 "d:<设备id>" -> 当天记录
    final Map<String, Counter> counters = new HashMap<>();
    // apikey -> 奖
    final Map<String, Prize> prizes = new HashMap<>();
    final List<RedPacket> packets = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    // 用户 id -> 收藏的商品 id
    final Map<String, Set<String>> favorites = new HashMap<>();
    // 订单号 -> 支付库下的订单
    final Map<String, PayApi.Order> orders = new HashMap<>();
    String lastFeedback;

    // 设置（测试可改）
    int dailyChances = 3;
    boolean verifySwitch;
    Integer nextPrize;
    Map<String, Object> version = Json.obj("product", "hongbao", "version_code", 1, "version_name", "1.0",
            "description", "", "must_update", false, "url", MainApi.APK_URL);
    final Map<String, Object> tips = new LinkedHashMap<>();
    // checkconfig 内容（version、tips）最近一次修改的时间，到秒；作 Last-Modified
    Instant configModified = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    // 淘宝站点控制（§3.4 #27）：scripts 是每次加载进度变化时注入页面的脚本（回调桥的登录提示方法），
    // 打开 appDownloadUrl 时按 downloadAppControl 处理（2：停下并显示提示页），appSchemes 里的 scheme 不交给外部应用
    final Map<String, Object> site = Json.obj("scripts", "javascript:(function(){WebViewJavascriptBridge.callHandler("
                    + "location.host.indexOf('tmall')>-1?'showTianMaoLoginTip':'showTaoBaoLoginTip',"
                    + "String(location.href.indexOf('login.m.taobao.com')>-1),'')})()",
            "siteName", "taobao", "siteVersionLine", 1,
            "appDownloadUrl", "http://m.taobao.com/download/taobao_android.apk", "selfDownloadUrl", "",
            "downloadAppControl", 2, "enableLocalAppControl", true, "appSchemes", Json.list("taobao", "tmall"));
    DealData data = new DealData(DealData.DEFAULT_DEALS, LocalDateTime.now());
    // 持有的推送消息（推送行），起初是今日上新的品牌团
    final List<Object> pushes = new ArrayList<>(data.pushTopics());

    private final Random random = new Random();
    private int nextUserId = 10001;
    private int nextPacketId = 1;
    private int nextAddressId = 1;

    State() {
        tips.put("tao800.closelogin.url", "http://passport.example/sso/partner_login/taobao");
        tips.put("tao800.deals.comingsoon", false);
        tips.put("tao800.deals.begintime", 10);
        tips.put("tao800.firstorder.rebate", false);
        tips.put("tao800.firstorder.rebate.url", "");
        tips.put("tao800.image.statistics", false);
        tips.put("tao800.click.to.origin", false);
        tips.put("tao800.deals.user.define.url", false);
        tips.put("tao800.shangcheng.checkconfig.a", Json.write(Json.obj("cookie_cet", false, "zhe800_h5_pj", "",
                "url_blacklist", new ArrayList<>(), "cookie_blacklist", new ArrayList<>())));
    }

    static String time(LocalDateTime t) {
        return TIME.format(t);
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    // ---- 账号与会话 ----

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    // 登录名可以是手机号，也可以是老账号的用户名
    User userByLogin(String login) {
        User u = userByPhone(login);
        if (u == null) {
            for (User each : users.values()) {
                if (login != null && login.equals(each.name)) {
                    return each;
                }
            }
        }
        return u;
    }

    User addUser(String name, String phone, String password) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.name = name;
        u.phone = phone;
        u.password = password;
        u.accessToken = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    // 请求 cookie 对应的登录用户，没有或失效时为 null
    User sessionUser(Call call) {
        String token = call.cookie(COOKIE);
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    void dropSessions(User u) {
        sessions.values().removeIf(id -> id.equals(u.id));
    }

    // ---- 短信验证码 ----

    String sendSms(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new String[]{purpose, code});
        return code;
    }

    // 核对并用掉验证码
    boolean useSms(String phone, String purpose, String code) {
        String[] sent = phone == null ? null : sms.get(phone);
        if (sent == null || !sent[0].equals(purpose) || !sent[1].equals(code)) {
            return false;
        }
        sms.remove(phone);
        return true;
    }

    // ---- 摇奖次数、奖与红包 ----

    // 登录用户按用户计，未登录按设备计
    Counter counter(User u, Call call) {
        String key = u != null ? "u:" + u.id : "d:" + call.get("deviceid");
        Counter c = counters.get(key);
        LocalDate today = LocalDate.now();
        if (c == null || !today.equals(c.day)) {
            c = new Counter();
            c.day = today;
            counters.put(key, c);
        }
        return c;
    }

    int remain(Counter c) {
        return Math.max(0, dailyChances + (c.shared ? 1 : 0) - c.used);
    }

    // 从奖金配置里抽一个；在免费 Wi-Fi 旁摇（source=1）时不会抽到 0
    int draw(boolean wifi) {
        if (nextPrize != null) {
            int price = nextPrize;
            nextPrize = null;
            return price;
        }
        int from = wifi ? 1 : 0;
        return PRICES[from + random.nextInt(PRICES.length - from)];
    }

    String newPrize(String deviceId, int price) {
        Prize p = new Prize();
        p.deviceId = deviceId;
        p.price = price;
        String apikey = UUID.randomUUID().toString().replace("-", "");
        prizes.put(apikey, p);
        return apikey;
    }

    void addPacket(User u, int price) {
        RedPacket p = new RedPacket();
        p.id = String.valueOf(nextPacketId++);
        p.userId = u.id;
        p.price = price;
        p.created = LocalDateTime.now().withNano(0);
        p.end = p.created.plusDays(PACKET_DAYS);
        packets.add(p);
    }

    int total(User u) {
        int sum = 0;
        for (RedPacket p : packets) {
            if (p.userId.equals(u.id)) {
                sum += p.price;
            }
        }
        return sum;
    }

    // 用户的红包，新的在前，字段同 HongBao
    List<Object> packetRows(User u) {
        List<Object> rows = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (int i = packets.size() - 1; i >= 0; i--) {
            RedPacket p = packets.get(i);
            if (p.userId.equals(u.id)) {
                rows.add(Json.obj("id", p.id, "userId", p.userId, "price", p.price,
                        "createTime", time(p.created), "endTime", time(p.end),
                        "useTime", p.used == null ? "" : time(p.used), "useFlag", p.used == null ? "0" : "1",
                        "overFlag", p.end.isBefore(now) ? "1" : "0"));
            }
        }
        return rows;
    }

    RedPacket packet(String id) {
        for (RedPacket p : packets) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new IllegalArgumentException("no red packet " + id);
    }

    // ---- 收货地址 ----

    List<Address> addressesOf(User u) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.userId.equals(u.id)) {
                list.add(a);
            }
        }
        return list;
    }

    Address address(User u, String id) {
        for (Address a : addressesOf(u)) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    Address newAddress(User u) {
        Address a = new Address();
        a.id = String.valueOf(nextAddressId++);
        a.userId = u.id;
        addresses.add(a);
        return a;
    }

    // 每个用户至多一个默认地址
    void setDefault(User u, Address target) {
        for (Address a : addressesOf(u)) {
            a.isDefault = a == target ? 1 : 0;
        }
    }

    void removeAddress(Address target) {
        addresses.remove(target);
    }
}
