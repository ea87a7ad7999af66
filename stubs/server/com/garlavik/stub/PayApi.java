package com.garlavik.stub;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 支付库的下单与支付接口（notes/core.md §3.5 #32-#33，AppConfig.PAY_CREATE_URL、PAY_URL）：按 user_id 与
 * access_token 认人，订单是首页的一个商品乘数量。2.0 的请求（带 pay_method）与 3.0 的（带 pay_channel）
 * 各按自己读的字段应答。支付接口只给出各渠道付款所需的信息，订单从不变成已付。
 */
final class PayApi {

    /** 订单 */
    static final class Order {
        String no;
        String userId;
        String subject;
        // 总价（分）
        int totalFee;
    }

    // 替身里支付宝一方的密钥：公钥作 pub_key 发给应用，私钥签支付结果（StubServer.alipaySign）
    private static final KeyPair ALIPAY_KEYS;
    // 商户在微信支付的签名密钥
    private static final String WEIXIN_KEY = UUID.randomUUID().toString().replace("-", "");

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            ALIPAY_KEYS = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private PayApi() {
    }

    static void routes() {
        StubServer.route("POST", BuyApi.HOST, "/order/create", PayApi::create);
        StubServer.route("POST", BuyApi.HOST, "/order/pay", PayApi::pay);
    }

    private static State.User user(Call call) {
        State.User u = StubServer.state.users.get(call.get("user_id"));
        return u != null && u.accessToken.equals(call.get("access_token")) ? u : null;
    }

    // 2.0：{"successful":"1","order_info":{order_no,subject,total_fee}} 或 error_code、error_msg；
    // 3.0：{"ret":"0","data":订单号} 或 ret、msg
    private static void create(Call call) throws IOException {
        boolean v2 = call.get("pay_method") != null;
        Map<String, Object> deal = null;
        for (Map<String, Object> d : StubServer.state.data.deals) {
            if (d.get("id").equals(call.get("product_id"))) {
                deal = d;
            }
        }
        int count = call.getInt("count", 0);
        int code = user(call) == null ? 1 : deal == null ? 2 : count < 1 ? 3 : 0;
        if (code != 0) {
            String msg = code == 1 ? "登录已失效，请重新登录" : code == 2 ? "商品不存在" : "购买数量不正确";
            call.json(200, v2 ? Json.obj("successful", "0", "error_code", code, "error_msg", msg)
                    : Json.obj("ret", String.valueOf(code), "msg", msg));
            return;
        }
        Map<String, Order> orders = StubServer.state.orders;
        Order o = new Order();
        o.no = LocalDate.now().toString().replace("-", "") + String.format(Locale.ROOT, "%06d", orders.size() + 1);
        o.userId = call.get("user_id");
        o.subject = (String) deal.get("short_title");
        o.totalFee = (Integer) deal.get("price") * count;
        orders.put(o.no, o);
        call.json(200, v2 ? Json.obj("successful", "1", "order_info",
                Json.obj("order_no", o.no, "subject", o.subject, "total_fee", o.totalFee))
                : Json.obj("ret", "0", "msg", "", "data", o.no));
    }

    // 2.0 的 pay_method（1 支付宝，2、3 银联，10 微信）或 3.0 的 pay_channel；应答
    // {"successful":"1","payment_info":{...}}（支付宝另有 pub_key）或 {"successful":"0","error_msg":...}
    private static void pay(Call call) throws IOException {
        String method = call.get("pay_method");
        String channel = method == null ? call.get("pay_channel")
                : "1".equals(method) ? "alipay" : "2".equals(method) || "3".equals(method) ? "unionpay"
                : "10".equals(method) ? "weixinpay" : method;
        Order o = StubServer.state.orders.get(method == null ? call.get("order_id") : call.get("order_no"));
        String error = user(call) == null ? "登录已失效，请重新登录"
                : o == null || !o.userId.equals(call.get("user_id")) ? "订单不存在" : null;
        if (error != null) {
            call.json(200, Json.obj("successful", "0", "error_msg", error));
        } else if ("alipay".equals(channel)) {
            // 支付宝的下单串：各字段加引号按序用 & 连起来，签名（替身用同一把密钥代商户签）
            Map<String, Object> info = Json.obj("partner", "2088000000000001", "seller", "pay@shop.example",
                    "out_trade_no", o.no, "subject", o.subject, "body", o.subject,
                    "total_fee", String.format(Locale.ROOT, "%d.%02d", o.totalFee / 100, o.totalFee % 100),
                    "notify_url", "http://" + BuyApi.HOST + "/order/notify");
            StringBuilder content = new StringBuilder();
            for (Map.Entry<String, Object> e : info.entrySet()) {
                content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append("=\"")
                        .append(e.getValue()).append('"');
            }
            info.put("sign", alipaySign(content.toString()));
            info.put("sign_type", "RSA");
            call.json(200, Json.obj("successful", "1", "pub_key",
                    Base64.getEncoder().encodeToString(ALIPAY_KEYS.getPublic().getEncoded()), "payment_info", info));
        } else if ("weixinpay".equals(channel)) {
            // 微信 APP 支付的参数，按键名排序后加商户密钥做 MD5 签名
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // Real WeChat Pay APP payments also send appid and put it first in the sorted string
            // that is signed, and they get prepayid from WeChat's unified order call. This stub
            // leaves appid out and makes prepayid up locally.
            String signed = "noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1000000001&prepayid=" + prepay
                    + "&timestamp=" + time + "&key=" + WEIXIN_KEY;
            call.json(200, Json.obj("successful", "1", "payment_info", Json.obj("partnerid", "1000000001",
                    "prepayid", prepay, "noncestr", nonce, "timestamp", time, "package", "Sign=WXPay",
                    "sign", md5(signed).toUpperCase(Locale.ROOT))));
        } else if ("unionpay".equals(channel)) {
            // 交易流水号；transType 是银联控件的模式，01 为测试环境
            String tn = o.no + String.format(Locale.ROOT, "%07d", ThreadLocalRandom.current().nextInt(10000000));
            call.json(200, Json.obj("successful", "1", "payment_info", Json.obj("tn", tn, "transType", "01")));
        } else {
            call.json(200, Json.obj("successful", "0", "error_msg", "不支持的支付方式"));
        }
    }

    // 支付宝一方的 RSA 签名（SHA1WithRSA，Base64）
    static String alipaySign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(ALIPAY_KEYS.getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
