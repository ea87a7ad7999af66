/*
 * Static helpers that send account requests through NetworkService and turn each returned status
 * into calls on a caller-supplied callback interface. A successful login or registration parses
 * the JSON body into a BaseUser with getUser, persists it to UserTable and stores every set-cookie
 * response header through saveCookie into CookieTable. That persisted state ties the operations
 * together: getLoginUser and isLogin read it back, autoLogin rebuilds login parameters from it,
 * and doLogout clears cookies. Only doLogin notifies the shared LoginObserver, and it does so
 * after saving.
 */
package com.garlavik.framework.auth;

import android.text.TextUtils;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.base.BaseUser;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.DB.beans.UserTable;
import com.garlavik.framework.thirdpartner.ThirdPartner;
import com.garlavik.framework.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class Session2 {

    /**
     * Single shared observer for the process; because it is static, executors registered through
     * getLoginObserver stay registered until removed, and every successful doLogin notifies the
     * same set.
     */
    private static LoginObserver mLoginObserver = new LoginSuccessObserver();

    /**
     * Gives callers the shared observer so they can register LoginExecutor instances before a
     * login completes.
     */
    public static LoginObserver getLoginObserver() {
        return mLoginObserver;
    }

    /**
     * Value of the status field in a bind-phone response body that parserData treats as success;
     * any other value leads to onFail.
     */
    private final static int BIND_PHONE_SUCCESS = 0;

    // 登陆
    public static void doLogin(final String encryptUrl,
                               final HttpRequester requester, final IBaseCallBack callback) {
        // Puts the source, platform, channel, app version and device id entries into the
        // requester's existing parameter map, so getParams must already return a map; these
        // entries go out with the login post.
        setDefaultParams(requester);

        // Keeps response headers, which saveUserAndCookie later reads through getResponseHeaders
        // to find set-cookie values; it is set before the post so this response's headers are
        // kept.
        requester.setSaveHeaders(true);
        NetworkService.getInstance().post(encryptUrl,
                new NetworkService.ICallback() {
                    @Override
                    public void onResponse(int httpStatus, String result) {
                        String message;
                        // With a callback, every status is reported; with a null callback, the
                        // else branch only persists a successful login or calls UserTable.update
                        // on 401, and other statuses are dropped silently.
                        if (null != callback) {
                            if (httpStatus == HttpStatus.SC_OK) {
                                // A 200 is not enough: getUser must also parse the body as a JSON
                                // object, otherwise isLogin is false and the caller gets a fixed
                                // failure message.
                                BaseUser user = getUser(requester, result);
                                if (user.isLogin()) {
                                    // The user and cookies are saved before observers are notified
                                    // and before onSuccess runs, so anything reading getLoginUser
                                    // during those calls reads UserTable after saveUser.
                                    saveUserAndCookie(user, requester);
                                    // 通知观察者
                                    mLoginObserver.notifyExecutors();
                                    // 结果回调
                                    callback.onSuccess(result);
                                } else {
                                    message = "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u53d7\u9650\u5236";
                                    callback.onFail(message);
                                }
                            } else if (httpStatus == HttpStatus.SC_UNAUTHORIZED) { // UnauthorizedError, 无权限
                                // For 401 the failure text comes from the body's message field via
                                // parserResult, falling back to its fixed default when the body is
                                // empty or not JSON.
                                message = parserResult(result);
                                callback.onFail(message);
                            } else if (httpStatus == NetworkService.STATUS_NETWORK_ERROR
                                    || httpStatus == NetworkService.STATUS_TIME_OUT) { // 网络异常或连接超时
                                // Both the network-error and timeout codes map to connectTimeout,
                                // with no message.
                                callback.connectTimeout();
                            } else if (httpStatus == NetworkService.STATUS_UNKNOWN_HOST) { // 服务器地址解析失败
                                message = "\u670d\u52a1\u5668\u5730\u5740\u89e3\u6790\u5931\u8d25!";
                                callback.onFail(message);
                            } else {
                                // Remaining statuses split by range: 500 to 599 gets one fixed
                                // message and anything else, for example 404 or 600, gets the
                                // other.
                                if (httpStatus < HttpStatus.SC_INTERNAL_SERVER_ERROR
                                        || httpStatus >= 600) {
                                    message = "\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e";
                                } else {
                                    message = "\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5";
                                }
                                callback.onFail(message);
                            }
                        } else {

                            // Callback-less path: a successful login is saved and observers are
                            // notified exactly as above, with no result reported.
                            if (httpStatus == HttpStatus.SC_OK) {
                                BaseUser user = getUser(requester, result);
                                if (user.isLogin()) {
                                    saveUserAndCookie(user, requester);
                                    mLoginObserver.notifyExecutors();
                                }
                            } else if (httpStatus == HttpStatus.SC_UNAUTHORIZED) {
                                // On 401 UserTable.update(true) is called, the same call doLogout
                                // makes after a successful logout.
                                UserTable.getInstance().update(true);
                            }
                        }
                    }
                }, requester);
    }

    // 自动登录
    public static void autoLogin(String url, String domain,
                                 final IBaseCallBack callBack) {
        // Nothing is sent, and the callback is never called, unless a stored user exists with
        // isAutoLogin set; getUser sets that flag on every parsed login response.
        BaseUser user = getLoginUser();
        if (null != user && user.isAutoLogin()) {
            HttpRequester httpRequester = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            // The stored name and password are sent under the same keys saveNameAndPwd reads, so a
            // successful auto-login stores them again.
            params.put("phone_number", user.getName());
            params.put("password", user.getPassword());
            params.put("domain", domain);
            String loginTicket = "";
            String accessToken = user.getAccessToken();
            // partnerType starts at -1 so it is only replaced when the stored partner's type is 0
            // or more; then the partner's access token becomes the login ticket. Example: partner
            // type 3 sends partner_type "3"; no partner sends neither partner key.
            int partnerType = -1;
            if (null != user.getPartner()) {
                if (user.getPartner().getPartnerType() > partnerType) {
                    loginTicket = user.getPartner().getAccessToken();
                    partnerType = user.getPartner().getPartnerType();
                }
            }
            if (partnerType > -1) {
                params.put("partner_type", partnerType + "");
            }
            // Ticket and access token are only sent when non-empty, so a user without them sends
            // just phone, password and domain plus the defaults doLogin adds.
            if (!StringUtil.isEmpty(loginTicket)) {
                params.put("partner_login_ticket", loginTicket);
            }
            if (!StringUtil.isEmpty(accessToken)) {
                params.put("mobile_access_token", accessToken);
            }
            httpRequester.setParams(params);
            // doLogin adds the defaults to this same map and handles the response, including
            // observer notification, so auto-login ends in the same state as a manual login.
            doLogin(url, httpRequester, callBack);

        }
    }

    // 获取登录用户信息
    public static BaseUser getLoginUser() {
        // Reads whatever user UserTable holds; callers such as isLogin and parserData check for a
        // null result.
        return UserTable.getInstance().getUser();
    }

    // 退出登录
    public static void doLogout(String encryptUrl, final String requestDomain,
                                final ILogoutCallback callback) {
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        // The logout goes out as a POST carrying _method=DELETE in its parameters; the domain is
        // also used after success to remove that domain's stored cookies.
        params.put("_method", "DELETE");
        params.put("domain", requestDomain);
        requester.setParams(params);
        // Runs after setParams, so the defaults are put into the map set just above.
        setDefaultParams(requester);

        NetworkService.getInstance().post(encryptUrl,
                new NetworkService.ICallback() {

                    @Override
                    public void onResponse(int httpStatus, String result) {
                        // Only a 200 counts as logout; then the stored user gets update(true), the
                        // HTTP client's in-memory cookie store is emptied and the database cookies
                        // for requestDomain are removed, before logoutSuccess receives the server
                        // message.
                        if (httpStatus == HttpStatus.SC_OK) {
                            UserTable.getInstance().update(true);
                            NetworkService.getInstance().getHttpClient()
                                    .getCookieStore().clear();
                            CookieTable.getInstance().removeCookieByDomain(
                                    requestDomain);
                            callback.logoutSuccess(parserResult(result));
                        } else {
                            // Every other status, including network errors and timeouts, becomes
                            // logoutFail with no detail, and the stored user and cookies are left
                            // as they were.
                            callback.logoutFail();
                        }

                    }
                },requester);
    }

    // 注册
    public static void doRegister(final String urlPath,
                                  final HttpRequester requester, final IBaseCallBack callback) {
        // Registration uses the same defaults and header saving as doLogin, but callback must be
        // non-null since every branch calls it.
        setDefaultParams(requester);
        requester.setSaveHeaders(true);

        NetworkService.getInstance().post(urlPath,
                new NetworkService.ICallback() {
                    @Override
                    public void onResponse(int httpStatus, String result) {
                        String message;
                        // A 200 with a parsable body saves the new user and cookies like a login,
                        // but the shared observer is not notified.
                        if (httpStatus == HttpStatus.SC_OK) {
                            BaseUser user = getUser(requester, result);
                            if (user.isLogin()) {
                                saveUserAndCookie(user, requester);
                                callback.onSuccess(result);
                            } else {
                                message = "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u53d7\u9650\u5236";
                                callback.onFail(message);
                            }
                        } else if (httpStatus == HttpStatus.SC_BAD_REQUEST) {
                            // A 400 reports the body's message field as is; a body that is not a
                            // JSON object yields a fixed message instead.
                            try {
                                JSONObject obj = new JSONObject(result);
                                message = obj.optString("message");
                                callback.onFail(message);
                            } catch (JSONException e) {
                                callback.onFail("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
                            }
                        } else if (httpStatus == NetworkService.STATUS_NETWORK_ERROR
                                || httpStatus == NetworkService.STATUS_TIME_OUT) { // 网络异常或连接超时
                            callback.connectTimeout();
                        } else if (httpStatus == NetworkService.STATUS_UNKNOWN_HOST) { // 服务器地址解析失败
                            message = "\u670d\u52a1\u5668\u5730\u5740\u89e3\u6790\u5931\u8d25!";
                            callback.onFail(message);
                        } else {
                            if (httpStatus < HttpStatus.SC_INTERNAL_SERVER_ERROR
                                    || httpStatus >= 600) {
                                message = "\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e";
                            } else {
                                message = "\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5";
                            }
                            callback.onFail(message);
                        }
                    }

                },requester);
    }

    /**
     *
     * @param rsp
     *            返回的登录信息
     * @return 返回用户对象
     */
    private static BaseUser getUser(HttpRequester requester, String rsp) {
        // A fresh BaseUser is built on every call, so fields absent from the response keep
        // BaseUser's defaults; nothing is read from the stored user.
        BaseUser user = new BaseUser();
        // Name and password come from the request parameters, not the response, so they are filled
        // even when parsing fails.
        saveNameAndPwd(requester, user);
        // An empty or null body yields a user with isLogin false, which callers turn into a
        // failure.
        if (StringUtil.isEmpty(rsp)) {
            user.setLogin(false);
        } else {
            try {
                JSONObject jObj = new JSONObject(rsp);
                // id
                user.setId(jObj.optInt("id") + "");
                // 手机号
                user.setPhoneNumber(jObj.optString("phone_number"));
                // 手机访问授权凭证
                user.setAccessToken(jObj.optString("access_token"));
                // 用户激活状态
                int activeStatus = jObj.optInt("active_status");
                // Only an active_status of exactly 1 marks the user active; a missing field reads
                // as 0. Likewise a missing id becomes the string "0".
                user.setActive(activeStatus == 1 ? true : false);
                // 第三方登录信息
                if (jObj.optJSONObject("partner_login_info") != null) {
                    // Partner data is read only when partner_login_info is a JSON object; missing
                    // fields inside it become empty strings or 0.
                    JSONObject partnerLoginInfoJObj = jObj
                            .getJSONObject("partner_login_info");
                    ThirdPartner partner = new ThirdPartner();
                    partner.setAccessToken(partnerLoginInfoJObj
                            .optString("access_token"));
                    partner.setExpiresTime(partnerLoginInfoJObj
                            .optString("expires_at"));
                    partner.setNickName(partnerLoginInfoJObj
                            .optString("nick_name"));
                    partner.setPartnerType(partnerLoginInfoJObj
                            .optInt("partner_type"));
                    user.setPartner(partner);
                }

                // Every successfully parsed response enables auto-login, which is what lets
                // autoLogin replay the saved credentials later.
                user.setAutoLogin(true);

                user.setLogin(true);
                return user;
            } catch (JSONException e) {
                // A body that is not a JSON object throws at construction, leaving isLogin false
                // with only name and password set.
                user.setLogin(false);
                LogUtil.w(e, "Failed to save user info : " + e);
            }
        }
        return user;
    }

    // 从请求参数中取出用户名密码
    private static void saveNameAndPwd(HttpRequester requester, BaseUser user) {
        // A null parameter map leaves name and password unset.
        Map<String, Object> params = requester.getParams();
        if (null != params) {
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            Iterator<Map.Entry<String, Object>> ite = entrySet.iterator();
            while (ite.hasNext()) {
                Map.Entry<String, Object> entry = ite.next();
                if ("phone_number".equals(entry.getKey())) {
                    // Values are cast to String, so these two parameters must be stored as
                    // strings; other keys are ignored.
                    user.setName((String) entry.getValue());
                }
                if ("password".equals(entry.getKey())) {
                    user.setPassword((String) entry.getValue());
                }
            }
        }
    }

    private static void saveUserAndCookie(BaseUser user, HttpRequester requester) {
        // Saves the user first, then each set-cookie header, matched ignoring case, through its
        // own saveCookie call.
        UserTable.getInstance().saveUser(user);
        Header[] headers = requester.getResponseHeaders();
        // Relies on the requester having kept response headers, which doLogin and doRegister
        // request with setSaveHeaders(true).
        for (Header header : headers) {
            if ("set-cookie".equalsIgnoreCase(header.getName())) {
                saveCookie(header.getValue());
            }
        }
    }

    /**
     *
     * @param cookieStr
     *            存到数据库
     */
    public static void saveCookie(String cookieStr) {
        // Splits a raw set-cookie value into name, value, domain and path for CookieTable.
        // Example: "sid=abc; Path=/; Domain=example.com; HttpOnly" gives name "sid", value "abc;
        // Path=/; Domain=example.com", path "/" and domain "example.com". Empty input stores
        // nothing.
        if (!StringUtil.isEmpty(cookieStr)) {
            SessionCookie cookie = new SessionCookie();
            String cookieName = cookieStr.substring(0,
                    cookieStr.indexOf("="));
            String cookieValue = cookieStr.substring(cookieStr
                    .indexOf("=") + 1);
            // A trailing HttpOnly flag is cut off at the last semicolon; other attributes stay in
            // the stored value.
            if (!TextUtils.isEmpty(cookieValue)
                    && cookieValue.endsWith("HttpOnly")) {
                cookieValue = cookieValue.substring(0,
                        cookieValue.lastIndexOf(";"));
            }
            String domain = "";
            String path = "";
            // Each semicolon-separated part containing "=" is checked for domain and path names
            // ignoring case; parts without "=", like the bare value, are skipped, and an absent
            // attribute stays an empty string.
            final String[] split = cookieValue.split(";");
            if (split.length != 0) {
                for (String domainPath : split) {
                    String[] split2 = domainPath.split("=");
                    if (split2.length > 1) {
                        if (split2[0].trim().equalsIgnoreCase("domain")) {
                            domain = split2[1].trim();
                        }
                        if (split2[0].trim().equalsIgnoreCase("path")) {
                            path = split2[1].trim();
                        }
                    }
                }

                cookie.setCookieName(cookieName);
                cookie.setCookieValue(cookieValue);
                cookie.setDomain(domain);
                cookie.setPath(path);

                CookieTable.getInstance().saveCookie(cookie);
            }
        }
    }

    private static void setDefaultParams(HttpRequester requester) {
        // Mutates the requester's map in place and overwrites any existing entries under these
        // five keys.
        Map<String, Object> params = requester.getParams();
        params.put("source", "hongbao");
        params.put("platform", "Android");
        params.put("channelId", AppConfig.PARTNER_ID);
        params.put("version", Application.getInstance().getVersionName());
        params.put("deviceId", DeviceInfo.getDeviceId());
    }

    // 发送验证码
    public static void getVerifyCode(String url,HttpRequester requester, final IGetVerifyCode callBack) {
        // Success here is 201 Created, not 200; a 200 falls to the range branch and is reported
        // through onFail. Unlike login, no default parameters are added.
        NetworkService.getInstance().post(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int httpStatus, String result) {
                if (httpStatus == HttpStatus.SC_CREATED) {
                    callBack.onSuccess(result);
                } else if (httpStatus == HttpStatus.SC_BAD_REQUEST) {// 400
                    // A 400 body is inspected further, since it can mean the phone number already
                    // has an account.
                    parserVerifyCodeData(callBack, result);
                } else if (httpStatus == NetworkService.STATUS_NETWORK_ERROR
                        || httpStatus == NetworkService.STATUS_TIME_OUT) { // 网络异常或连接超时
                    callBack.connectTimeout();
                } else if (httpStatus == NetworkService.STATUS_UNKNOWN_HOST) { // 服务器地址解析失败
                    String message = "\u670d\u52a1\u5668\u5730\u5740\u89e3\u6790\u5931\u8d25!";
                    callBack.onFail(message);
                } else {
                    String message;
                    if (httpStatus < HttpStatus.SC_INTERNAL_SERVER_ERROR
                            || httpStatus >= 600) {
                        message = "\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e";
                    } else {
                        message = "\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5";
                    }
                    callBack.onFail(message);
                }
            }
        },requester);
    }

    private static void parserVerifyCodeData(IGetVerifyCode callBack,
                                             String result) {
        // Empty body gives a fixed failure message; otherwise the body's version chooses between
        // onHadAccountWithPhone and onFail, both passing the body's message.
        if (StringUtil.isEmpty(result)) {
            callBack.onFail("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25");
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                // optInt gives 0 when version is missing, so only an explicit 2 reaches
                // onHadAccountWithPhone.
                int version = obj.optInt("version");
                String message = obj.optString("message");
                if (version == 2) { // 表示已经存在该手机号码对应的用户
                    callBack.onHadAccountWithPhone(message);
                } else {
                    callBack.onFail(message);
                }
            } catch (JSONException e) {
                callBack.onFail("\u6570\u636e\u89e3\u6790\u5f02\u5e38");
            }
        }
    }

    // 修改密码
    public static void modifyPassword(String url,HttpRequester requester, final IModifyPassword callBack) {
        // Like getVerifyCode, success is 201 and no defaults are added.
        NetworkService.getInstance().post(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int httpStatus, String result) {
                String message;
                // The body's message is parsed before the status is checked, so 201 and 400 report
                // the server text, while the later branches replace it with fixed messages.
                message = parserResult(result);
                if (httpStatus == HttpStatus.SC_CREATED) {
                    callBack.modifySuccess(message);
                } else if (httpStatus == HttpStatus.SC_BAD_REQUEST) {// 400
                    callBack.modifyFail(message);
                } else if (httpStatus == NetworkService.STATUS_NETWORK_ERROR
                        || httpStatus == NetworkService.STATUS_TIME_OUT) { // 网络异常或连接超时
                    callBack.connectTimeout();
                } else if (httpStatus == NetworkService.STATUS_UNKNOWN_HOST) { // 服务器地址解析失败
                    message = "\u670d\u52a1\u5668\u5730\u5740\u89e3\u6790\u5931\u8d25!";
                    callBack.modifyFail(message);
                } else {
                    if (httpStatus < HttpStatus.SC_INTERNAL_SERVER_ERROR
                            || httpStatus >= 600) {
                        message = "\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e";
                    } else {
                        message = "\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5";
                    }
                    callBack.modifyFail(message);
                }
            }
        },requester);
    }

    private static String parserResult(String result) {
        // Returned as is when the body is empty or not a JSON object; a JSON object without
        // message yields an empty string, as optString does.
        String message = "\u89e3\u6790\u5931\u8d25";
        if (!StringUtil.isEmpty(result)) {
            try {
                message = new JSONObject(result).optString("message");
                // 去掉message开头的"Phone number"
                if (message.trim().startsWith("Phone number")) {
                    // A message starting with "Phone number" loses those 12 characters, so "Phone
                    // number has already been taken" becomes " has already been taken", keeping
                    // the leading space.
                    message = message.substring("Phone number".length());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    public static boolean isLogin() {
        // True only when a stored user exists and its isLogin flag is set; getLoginUser reads
        // UserTable on each of its calls here.
        return null != getLoginUser() && getLoginUser().isLogin() ? getLoginUser()
                .isLogin() : false;
    }

    // 绑定手机接口
    public static void bindPhoneNum(String url, HttpRequester requester, final IBaseCallBack callBack) {

        // No default parameters are added; the phone number to store is read from this requester's
        // phone_number parameter when the response arrives.
        NetworkService.getInstance().post(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int httpStatus, String result) {
                String phoneNum = (String) requester.getParams().get("phone_number");
                parserData(httpStatus, phoneNum, result, callBack);
            }
        },requester);
    }

    private static void parserData(int httpStatus, String phoneNum,
                                   String result, IBaseCallBack callBack) {
        String message;
        // Only a 200 with a non-empty JSON body can succeed; the body's status field, not the HTTP
        // code, decides whether binding worked.
        if (httpStatus == HttpStatus.SC_OK) {
            if (!StringUtil.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int status = obj.optInt("status");
                    if (status == BIND_PHONE_SUCCESS) {
                        BaseUser user = getLoginUser();
                        // The new number is written onto the stored user only while a user is
                        // logged in; otherwise onFail runs even though the server's status
                        // matched.
                        if (null != user && isLogin()) {
                            user.setPhoneNumber(phoneNum);
                            UserTable.getInstance().saveUser(user);
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFail("\u4f60\u7684\u767b\u9646\u5df2\u7ecf\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u9646!");
                        }
                    } else {
                        // A failure status reports the server's message when the key exists, even
                        // if empty, and a fixed message otherwise.
                        if (obj.has("message")) {
                            message = obj.optString("message");
                        } else {
                            message = "\u624b\u673a\u53f7\u7ed1\u5b9a\u5931\u8d25,\u8bf7\u91cd\u8bd5!";
                        }
                        callBack.onFail(message);
                    }

                } catch (JSONException e) {
                    callBack.onFail("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u51fa\u9519\u4e86");
                    e.printStackTrace();
                }
            } else {
                callBack.onFail("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u51fa\u9519\u4e86");
            }
        } else if (httpStatus == NetworkService.STATUS_NETWORK_ERROR
                || httpStatus == NetworkService.STATUS_TIME_OUT) { // 网络异常或连接超时
            callBack.connectTimeout();
        } else if (httpStatus == NetworkService.STATUS_UNKNOWN_HOST) { // 服务器地址解析失败
            message = "\u670d\u52a1\u5668\u5730\u5740\u89e3\u6790\u5931\u8d25!";
            callBack.onFail(message);
        } else {
            // Same range split as the other requests: 500 to 599 gets one fixed message,
            // everything else the other.
            if (httpStatus < HttpStatus.SC_INTERNAL_SERVER_ERROR
                    || httpStatus >= 600) {
                message = "\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e";
            } else {
                message = "\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5";
            }
            callBack.onFail(message);
        }
    }

    /**
     * Result contract for login, auto-login, registration and phone binding: when a callback is
     * given, exactly one of these three methods runs per response.
     */
    public interface IBaseCallBack {

        void onSuccess(String result);

        void onFail(String message);

        void connectTimeout();
    }

    /**
     * Logout reports only success with the server message or a bare failure; network errors are
     * not told apart.
     */
    public interface ILogoutCallback {

        void logoutSuccess(String message);

        void logoutFail();

    }

    public interface IModifyPassword {

        void modifySuccess(String message);

        void modifyFail(String message);

        void connectTimeout();
    }

    /**
     * Adds the case where a 400 reply with version 2 marks the phone number as already having an
     * account.
     */
    public interface IGetVerifyCode extends IBaseCallBack {
        void onHadAccountWithPhone(String message);
    }

}
