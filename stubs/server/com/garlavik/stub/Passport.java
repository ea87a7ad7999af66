package com.garlavik.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 通行证（notes/core.md §3.1）：短信验证码、注册、登录与自动登录、退出、找回密码、绑定手机。
 * 登录与注册成功时下发会话 cookie "_t8s"，domain 取请求的 domain 参数。
 * 注册请求缺了手机号参数时，像后台框架对缺参数的请求那样答 400 的 HTML 错误页，不是 JSON。
 */
final class Passport {

    static final String HOST = "passport.group.example";
    private static final String DEFAULT_DOMAIN = "shop.example";

    private Passport() {
    }

    static void routes() {
        StubServer.route("POST", HOST, "/m/phone_confirmations", Passport::phoneConfirmation);
        StubServer.route("POST", HOST, "/m/users", Passport::signUp);
        StubServer.route("POST", HOST, "/m/sessions", Passport::sessions);
        StubServer.route("POST", HOST, "/m/passwords", Passport::resetPassword);
        StubServer.route("POST", HOST, "/m/users/bind_phone_number", Passport::bindPhone);
    }

    // 发短信验证码：registered=false 要求手机号未注册（注册、绑定），true 要求已注册（找回密码）
    private static void phoneConfirmation(Call call) throws IOException {
        State s = StubServer.state;
        String phone = call.get("phone_number");
        boolean registered = "true".equals(call.get("registered"));
        if (!State.isPhone(phone)) {
            call.json(400, Json.obj("message", "手机号格式不正确"));
        } else if (!registered && s.userByPhone(phone) != null) {
            call.json(400, Json.obj("version", 2, "message", "该手机号对应的用户已存在，请直接登录"));
        } else if (registered && s.userByPhone(phone) == null) {
            call.json(400, Json.obj("message", "该手机号尚未注册"));
        } else {
            s.sendSms(phone, registered ? State.SMS_RESET : State.SMS_REGISTER);
            call.json(201, Json.obj("message", "验证码已发送"));
        }
    }

    private static void signUp(Call call) throws IOException {
        State s = StubServer.state;
        String phone = call.get("phone_number");
        String password = call.get("password");
        if (phone == null) {
            call.send(400, "text/html; charset=utf-8",
                    "<html><body><h1>400 Bad Request</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String error;
        if (!State.isPhone(phone)) {
            error = "手机号格式不正确";
        } else if (!"true".equals(call.get("agreement"))) {
            error = "您必须先同意用户协议才能注册";
        } else if (s.userByPhone(phone) != null) {
            error = "该手机号对应的用户已存在";
        } else {
            error = checkPassword(password, call.get("password_confirmation"));
        }
        if (error == null && !s.useSms(phone, State.SMS_REGISTER, call.get("phone_confirmation"))) {
            error = "验证码错误";
        }
        if (error != null) {
            call.json(400, Json.obj("message", error));
            return;
        }
        State.User user = s.addUser(phone, phone, password);
        if ("true".equals(call.get("auto_login"))) {
            startSession(call, user);
        }
        call.json(200, userJson(user));
    }

    // 登录（含自动登录），或 _method=DELETE 的退出
    private static void sessions(Call call) throws IOException {
        State s = StubServer.state;
        if ("DELETE".equals(call.get("_method"))) {
            String token = call.cookie(State.COOKIE);
            if (token != null) {
                s.sessions.remove(token);
            }
            call.json(200, Json.obj("message", "退出成功"));
            return;
        }
        State.User user = s.userByLogin(call.get("phone_number"));
        if (user == null || !user.password.equals(call.get("password"))) {
            call.json(401, Json.obj("message", "手机号或密码错误"));
            return;
        }
        startSession(call, user);
        call.json(200, userJson(user));
    }

    private static void resetPassword(Call call) throws IOException {
        State s = StubServer.state;
        String phone = call.get("phone_number");
        String password = call.get("password");
        State.User user = s.userByPhone(phone);
        String error = user == null ? "该手机号尚未注册" : checkPassword(password, call.get("password_confirmation"));
        if (error == null && !s.useSms(phone, State.SMS_RESET, call.get("phone_confirmation"))) {
            error = "验证码错误";
        }
        if (error != null) {
            call.json(400, Json.obj("message", error));
            return;
        }
        user.password = password;
        // 改密码后旧会话作废
        s.dropSessions(user);
        call.json(201, Json.obj("message", "密码修改成功，请重新登录"));
    }

    // 绑定手机：status 0 成功，其它带 message
    private static void bindPhone(Call call) throws IOException {
        State s = StubServer.state;
        State.User user = s.users.get(call.get("user_id"));
        String phone = call.get("phone_number");
        State.User owner = s.userByPhone(phone);
        String error = null;
        if (user == null) {
            error = "用户不存在";
        } else if (!State.isPhone(phone)) {
            error = "手机号格式不正确";
        } else if (owner != null && owner != user) {
            error = "该手机号已绑定其他账号";
        } else if (!s.useSms(phone, State.SMS_REGISTER, call.get("phone_confirmation"))) {
            error = "验证码错误";
        }
        if (error != null) {
            call.json(200, Json.obj("status", 1, "message", error));
            return;
        }
        user.phone = phone;
        call.json(200, Json.obj("status", 0, "message", "绑定成功"));
    }

    private static String checkPassword(String password, String confirmation) {
        if (password == null || password.length() < 6) {
            return "密码至少为6个字符";
        }
        if (!password.equals(confirmation)) {
            return "您两次填写的密码不一致";
        }
        return null;
    }

    private static void startSession(Call call, State.User user) {
        String domain = call.get("domain");
        if (domain == null || domain.isEmpty()) {
            domain = DEFAULT_DOMAIN;
        }
        call.setCookie(State.COOKIE + "=" + StubServer.state.newSession(user) + "; domain=" + domain + "; path=/");
    }

    // 登录应答：Session2.getUser 与 Zhe800Util.saveInviteCode 读的字段；邀请码为 id 后加两位 0 的 36 进制
    private static Map<String, Object> userJson(State.User user) {
        return Json.obj("id", Long.parseLong(user.id),
                "phone_number", user.phone == null ? "" : user.phone,
                "access_token", user.accessToken,
                "active_status", user.phone == null ? 0 : 1,
                "invite_code", Long.toString(Long.parseLong(user.id) * 100, 36));
    }
}
