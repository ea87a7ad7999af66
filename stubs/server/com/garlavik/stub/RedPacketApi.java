/*
 * Registers eight GET handlers on one host and answers them from the shared in-memory State held
 * by StubServer. Daily shake chances come from a Counter keyed by the logged-in user, or by the
 * deviceid parameter when the cookie gives no session. Each successful shake or claim adds one to
 * that counter's used count, and the first share of the day adds one chance. A shake without login
 * stores a win under a random apikey tied to the device. addPrize later moves that win into the
 * user's packets, sometimes only after an SMS code is checked by useSms. Replies are JSON maps
 * built with Json.obj, and account adds the share flag, the total and the remaining count.
 */
package com.garlavik.stub;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 红包接口（notes/core.md §3.2 #8-#15）：摇奖、领奖、奖金配置、我的红包、分享奖励、领奖验证码、Wi-Fi 推送。
 * 带有效 cookie 的请求按用户计次数，否则按 deviceid 计。
 */
final class RedPacketApi {

    static final String HOST = "redpacket.shop.example";

    private RedPacketApi() {
    }

    static void routes() {
        StubServer.route("GET", HOST, "/api/v1/shakeprizenotlogin", RedPacketApi::shakeNotLogin);
        StubServer.route("GET", HOST, "/api/v1/shakeprize", RedPacketApi::shake);
        StubServer.route("GET", HOST, "/api/v1/addprize", RedPacketApi::addPrize);
        StubServer.route("GET", HOST, "/api/v1/prizeconfig", RedPacketApi::prizeConfig);
        StubServer.route("GET", HOST, "/api/v1/myprize", RedPacketApi::myPrize);
        StubServer.route("GET", HOST, "/api/v1/shareprize", RedPacketApi::sharePrize);
        StubServer.route("GET", HOST, "/api/v1/verifycode", RedPacketApi::verifyCode);
        StubServer.route("GET", HOST, "/api/v1/getpushinfo", RedPacketApi::pushInfo);
    }

    // 未登录摇奖：按设备计次数，摇到的奖记在 apikey 下等登录后领取
    private static void shakeNotLogin(Call call) throws IOException {
        State s = StubServer.state;
        State.Counter counter = s.counter(null, call);
        int price = 0;
        String apikey = "";
        String text = "机会已经用光，请明天再来";
        if (s.remain(counter) > 0) {
            counter.used++;
            price = s.draw("1".equals(call.get("source")));
            text = price > 0 ? "" : "很遗憾，这次没有摇到红包";
            if (price > 0) {
                apikey = s.newPrize(call.get("deviceid"), price);
            }
        }
        call.json(200, Json.obj("status", 1, "msg", "ok", "remaincount", s.remain(counter), "price", price,
                "apikey", apikey, "msgtext", text));
    }

    // 登录摇奖：摇到的直接进账户
    private static void shake(Call call) throws IOException {
        State s = StubServer.state;
        State.User user = s.sessionUser(call);
        if (user == null) {
            call.json(200, Json.obj("status", 0, "msg", "请先登录"));
            return;
        }
        State.Counter counter = s.counter(user, call);
        int price = 0;
        String text = "机会已经用光，请明天再来";
        if (s.remain(counter) > 0) {
            counter.used++;
            price = s.draw("1".equals(call.get("source")));
            text = price > 0 ? "" : "很遗憾，这次没有摇到红包";
            if (price > 0) {
                s.addPacket(user, price);
            }
        }
        Map<String, Object> body = Json.obj("status", 1, "msg", "ok", "addprice", price, "msgtext", text);
        body.putAll(account(s, user, counter));
        call.json(200, body);
    }

    // 领取未登录时摇到的奖：占用账户当天的一次机会；status 1 成功，-1 次数用光，-2 验证码错，0 其它失败
    private static void addPrize(Call call) throws IOException {
        State s = StubServer.state;
        State.User user = s.sessionUser(call);
        if (user == null) {
            call.json(200, Json.obj("status", 0, "msg", "请先登录"));
            return;
        }
        State.Counter counter = s.counter(user, call);
        State.Prize prize = s.prizes.get(call.get("apikey"));
        int status;
        String msg;
        if (prize == null || prize.claimed || !Objects.equals(prize.deviceId, call.get("deviceid"))) {
            status = 0;
            msg = "红包不存在或已领取";
        } else if (s.remain(counter) <= 0) {
            status = -1;
            msg = "您的账号今天次数已经用光";
        } else if (s.verifySwitch && prize.price >= 5 && !"1".equals(call.get("bind"))
                && !s.useSms(user.phone, State.SMS_PRIZE, call.get("code"))) {
            // 刚绑定手机（bind=1）的已验证过手机号，不再要验证码
            status = -2;
            msg = "验证码错误";
        } else {
            prize.claimed = true;
            counter.used++;
            s.addPacket(user, prize.price);
            status = 1;
            msg = "领取成功";
        }
        Map<String, Object> body = Json.obj("status", status, "msg", msg);
        body.putAll(account(s, user, counter));
        call.json(200, body);
    }

    private static void prizeConfig(Call call) throws IOException {
        State s = StubServer.state;
        State.Counter counter = s.counter(s.sessionUser(call), call);
        List<Object> prices = new ArrayList<>();
        for (int price : State.PRICES) {
            prices.add(price);
        }
        call.json(200, Json.obj("status", 1, "remaincount", s.remain(counter),
                "verifyswitch", s.verifySwitch ? 1 : 0, "pricelist", prices));
    }

    // 我的红包：总额、分享标记、剩余次数，showlist=1 时带红包列表
    private static void myPrize(Call call) throws IOException {
        State s = StubServer.state;
        State.User user = s.sessionUser(call);
        if (user == null) {
            call.json(401, Json.obj("status", 0, "msg", "请先登录"));
            return;
        }
        Map<String, Object> body = Json.obj("status", 1);
        body.putAll(account(s, user, s.counter(user, call)));
        if ("1".equals(call.get("showlist"))) {
            body.put("redlist", s.packetRows(user));
        }
        call.json(200, body);
    }

    // 分享奖励：每天第一次分享多给一次机会
    private static void sharePrize(Call call) throws IOException {
        State s = StubServer.state;
        State.Counter counter = s.counter(s.sessionUser(call), call);
        int first = counter.shared ? 0 : 1;
        counter.shared = true;
        call.json(200, Json.obj("status", 1, "msg", first == 1 ? "分享成功，获得一次摇奖机会" : "今天已经分享过了",
                "remaincount", s.remain(counter), "firstshare", first));
    }

    // 领奖验证码：发到登录用户自己的手机号
    private static void verifyCode(Call call) throws IOException {
        State s = StubServer.state;
        State.User user = s.sessionUser(call);
        String phone = call.get("mobilenum");
        if (user == null || !State.isPhone(phone) || !phone.equals(user.phone)) {
            call.json(200, Json.obj("status", 0, "msg", "获取验证码失败"));
            return;
        }
        s.sendSms(phone, State.SMS_PRIZE);
        call.json(200, Json.obj("status", 1, "msg", "验证码已发送"));
    }

    // 免费 Wi-Fi 旁的推送：按设备当天剩余次数写一条
    private static void pushInfo(Call call) throws IOException {
        State s = StubServer.state;
        int remain = s.remain(s.counter(null, call));
        LocalDateTime dayStart = LocalDate.now().atStartOfDay();
        String message = remain > 0 ? "附近有免费极速Wi-Fi，今天还有" + remain + "次摇红包机会，快来摇一摇！"
                : "今天的摇奖机会已经用光，明天再来摇红包吧";
        call.json(200, Json.list(Json.obj("type", "index", "id", "wifi-" + dayStart.toLocalDate(), "data", "",
                "title", "天天红包", "message", message, "imgurl", "", "show_model", 1,
                "begin_time", State.time(dayStart), "end_time", State.time(dayStart.plusDays(1).minusSeconds(1)),
                "datetime", State.time(dayStart))));
    }

    // 账户摘要：share、totalprice、remaincount
    private static Map<String, Object> account(State s, State.User user, State.Counter counter) {
        return Json.obj("share", counter.shared ? 1 : 0, "totalprice", s.total(user), "remaincount", s.remain(counter));
    }
}
