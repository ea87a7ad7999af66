package com.garlavik.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 买家接口的收货地址（notes/core.md §3.3 #19-#23）：按 user_id 与 access_token 认人，每人至多 20 个、
 * 至多一个默认地址（第一个地址自动成为默认）。
 */
final class BuyApi {

    static final String HOST = "buy.shop.example";
    static final int MAX_ADDRESSES = 20;
    // 偏远地区的省
    private static final String[] FAR = {"新疆", "西藏", "青海", "内蒙古"};

    private BuyApi() {
    }

    static void routes() {
        StubServer.route("GET", HOST, "/address", BuyApi::list);
        StubServer.route("POST", HOST, "/address/add", BuyApi::add);
        StubServer.route("POST", HOST, "/address/edit", BuyApi::edit);
        StubServer.route("POST", HOST, "/address/default", BuyApi::setDefault);
        StubServer.route("POST", HOST, "/address/delete", BuyApi::delete);
    }

    private static State.User user(Call call) {
        State.User u = StubServer.state.users.get(call.get("user_id"));
        return u != null && u.accessToken.equals(call.get("access_token")) ? u : null;
    }

    // 列表 {"data":[...],"has_next":...}，默认地址在前
    private static void list(Call call) throws IOException {
        State.User u = user(call);
        if (u == null) {
            call.json(401, Json.obj("ret", "1", "msg", "登录已失效，请重新登录"));
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (State.Address a : StubServer.state.addressesOf(u)) {
            if (a.isDefault == 1) {
                rows.add(0, json(a));
            } else {
                rows.add(json(a));
            }
        }
        call.json(200, Json.obj("data", call.page(rows), "has_next", call.hasNext(rows)));
    }

    private static void add(Call call) throws IOException {
        State s = StubServer.state;
        State.User u = user(call);
        String error = u == null ? "登录已失效，请重新登录" : check(call);
        if (error == null && s.addressesOf(u).size() >= MAX_ADDRESSES) {
            error = "最多只能保存" + MAX_ADDRESSES + "个收货地址";
        }
        if (error != null) {
            call.json(200, Json.obj("ret", "1", "msg", error));
            return;
        }
        boolean first = true;
        for (State.Address a : s.addressesOf(u)) {
            first &= a.isDefault == 0;
        }
        State.Address a = s.newAddress(u);
        fill(a, call);
        if (first) {
            s.setDefault(u, a);
        }
        call.json(200, Json.obj("ret", "0", "msg", "", "data", a.id));
    }

    // 修改：isDefault=1 保持默认，不带则取消默认
    private static void edit(Call call) throws IOException {
        State s = StubServer.state;
        State.User u = user(call);
        State.Address a = u == null ? null : s.address(u, call.get("id"));
        String error = u == null ? "登录已失效，请重新登录" : a == null ? "地址不存在" : check(call);
        if (error != null) {
            call.json(200, Json.obj("ret", "1", "msg", error));
            return;
        }
        fill(a, call);
        if ("1".equals(call.get("isDefault"))) {
            s.setDefault(u, a);
        } else {
            a.isDefault = 0;
        }
        call.json(200, Json.obj("ret", "0", "msg", ""));
    }

    private static void setDefault(Call call) throws IOException {
        State s = StubServer.state;
        State.User u = user(call);
        State.Address a = u == null ? null : s.address(u, call.get("id"));
        if (a == null) {
            call.json(200, Json.obj("ret", "1", "msg", u == null ? "登录已失效，请重新登录" : "地址不存在"));
            return;
        }
        s.setDefault(u, a);
        call.json(200, Json.obj("ret", "0", "msg", ""));
    }

    private static void delete(Call call) throws IOException {
        State s = StubServer.state;
        State.User u = user(call);
        State.Address a = u == null ? null : s.address(u, call.get("id"));
        if (a == null) {
            call.json(200, Json.obj("ret", "1", "msg", u == null ? "登录已失效，请重新登录" : "地址不存在"));
            return;
        }
        s.removeAddress(a);
        call.json(200, Json.obj("ret", "0", "msg", ""));
    }

    // 与 ReceiveAddressActivity.getNoticeInfo 同样的规则，返回第一条不通过的说明
    private static String check(Call call) {
        String name = call.get("receiver_name");
        String mobile = call.get("mobile");
        if (name == null || name.length() < 2 || name.length() > 16) {
            return "收货人长度2-16字符";
        } else if (mobile == null || !State.isPhone(mobile.replace(" ", "").replace("-", ""))) {
            return "请填写11位有效手机号";
        } else if (call.get("post_code") == null || !call.get("post_code").matches("\\d{6}")) {
            return "请填写6位有效邮政编码";
        } else if (isBlank(call.get("province_id"))) {
            return "请选择所在地区";
        } else if (isBlank(call.get("address"))) {
            return "街道名称不能为空";
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void fill(State.Address a, Call call) {
        a.receiverName = call.get("receiver_name");
        a.mobile = call.get("mobile");
        a.postCode = call.get("post_code");
        a.provinceId = call.get("province_id");
        a.provinceName = call.get("province_name");
        a.cityId = call.get("city_id");
        a.cityName = call.get("city_name");
        a.countyId = call.get("county_id");
        a.countyName = call.get("county_name");
        a.address = call.get("address");
    }

    // AddressInfo_3.getSelfValue 读的字段
    private static Map<String, Object> json(State.Address a) {
        boolean far = false;
        for (String province : FAR) {
            far |= a.provinceName != null && a.provinceName.contains(province);
        }
        return Json.obj("id", a.id, "userId", a.userId, "receiverName", a.receiverName, "mobile", a.mobile,
                "telCode", "", "tel", "", "telExtNumber", "", "postCode", a.postCode,
                "provinceId", a.provinceId, "provinceName", a.provinceName, "cityId", a.cityId,
                "cityName", a.cityName, "countyId", a.countyId, "countyName", a.countyName,
                "address", a.address, "isFar", far ? "1" : "0", "isDefault", a.isDefault);
    }
}
