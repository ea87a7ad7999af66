/*
 * Drives Session2's static account calls end to end against StubServer's passport. Each helper
 * builds an HttpRequester from key/value pairs, fires one Session2 call whose callback writes into
 * the shared answer field, then blocks in await until that field is set. A phone code must be
 * requested before register, bind or password reset, and the tests read the code back with
 * StubServer.lastSmsCode. Because every callback writes the same field and await clears it after
 * each read, only one call may be outstanding at a time.
 */
package com.garlavik.framework.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavik.framework.base.BaseUser;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Session2 as the account screens call it, against the passport of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Session2Test {

    private static final String PHONE = "13800001111";

    /** What a callback received: "ok:" + body, "fail:" + message, or "timeout". */
    private String answer;

    /**
     * TestApp.setUp runs first, then Tao800API.init, whose getNetwork() supplies every URL the
     * helpers call.
     */
    @Before
    public void setUp() {
        TestApp.setUp();
        Tao800API.init();
    }

    /**
     * Turns alternating key, value arguments into the params map. An odd count fails on the last
     * key: ("a", "1", "b") reads pairs[3] and throws ArrayIndexOutOfBoundsException.
     */
    private HttpRequester requester(String... pairs) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpRequester requester = new HttpRequester();
        requester.setParams(params);
        return requester;
    }

    /**
     * Code callback with an extra outcome, the "had:" prefix, which the tests expect when a
     * register code is asked for a phone that already has an account.
     */
    private final Session2.IGetVerifyCode codeCallBack = new Session2.IGetVerifyCode() {
        public void onSuccess(String result) { answer = "ok:" + result; }
        public void onFail(String message) { answer = "fail:" + message; }
        public void connectTimeout() { answer = "timeout"; }
        public void onHadAccountWithPhone(String message) { answer = "had:" + message; }
    };

    /**
     * Shared by register, login, auto-login and bind; each outcome lands in answer with the prefix
     * the assertions check.
     */
    private final Session2.IBaseCallBack callBack = new Session2.IBaseCallBack() {
        public void onSuccess(String result) { answer = "ok:" + result; }
        public void onFail(String message) { answer = "fail:" + message; }
        public void connectTimeout() { answer = "timeout"; }
    };

    /**
     * Polls through TestApp.until until some callback has set answer, then resets it to null so
     * the next await cannot return a stale result.
     */
    private String await() {
        TestApp.until(() -> answer != null);
        String a = answer;
        answer = null;
        return a;
    }

    /**
     * The tests pass "false" before register or bind and "true" before a password reset.
     */
    private String requestCode(String phone, String registered) {
        Session2.getVerifyCode(Tao800API.getNetwork().PASSPORT_GET_VERIFY_CODE_HTTPS,
                requester("phone_number", phone, "registered", registered), codeCallBack);
        return await();
    }

    /**
     * Sends the same password as both password and password_confirmation, so a register failure
     * here never comes from a mismatch between the two.
     */
    private String register(String phone, String code, String password) {
        Session2.doRegister(Tao800API.getNetwork().PASSPORT_REGISTER_URL_HTTPS,
                requester("phone_number", phone, "phone_confirmation", code, "password", password,
                        "password_confirmation", password, "agreement", "true",
                        "domain", FaceHttpParamBuilder.DOMAIN, "auto_login", "true"), callBack);
        return await();
    }

    private String login(String phone, String password) {
        HttpRequester requester = requester("phone_number", phone, "password", password,
                "domain", FaceHttpParamBuilder.DOMAIN, "require_school_spread_info", "true");
        // Attaches the cookie CookieTable saved for the domain by an earlier register or login.
        requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
        Session2.doLogin(Tao800API.getNetwork().PASSPORT_LOGIN_URL_HTTPS, requester, callBack);
        return await();
    }

    private void registerUser(String phone, String password) {
        assertTrue(requestCode(phone, "false").startsWith("ok:"));
        assertTrue(register(phone, StubServer.lastSmsCode(phone), password).startsWith("ok:"));
    }

    @Test
    public void registerLoginAutoLoginLogout() {
        assertTrue(requestCode(PHONE, "false").startsWith("ok:"));
        assertTrue(register(PHONE, StubServer.lastSmsCode(PHONE), "secret1").startsWith("ok:"));
        // Registration alone leaves a logged-in session, before any explicit login.
        assertTrue(Session2.isLogin());

        assertTrue(login(PHONE, "secret1").startsWith("ok:"));
        BaseUser user = Session2.getLoginUser();
        assertEquals(PHONE, user.getName());
        assertEquals(PHONE, user.getPhoneNumber());
        assertTrue(user.isAutoLogin());
        // After login the domain cookie is stored under the name _t8s.
        SessionCookie cookie = CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN);
        assertEquals("_t8s", cookie.getName());

        // Settings.init 的自动登录：用保存的账号再登录一次
        Session2.autoLogin(Tao800API.getNetwork().PASSPORT_LOGIN_URL_HTTPS, FaceHttpParamBuilder.DOMAIN, callBack);
        assertTrue(await().startsWith("ok:"));
        assertTrue(Session2.isLogin());

        // One-element array, so the anonymous callback can hand its result back to the test
        // method.
        final String[] logout = new String[1];
        Session2.doLogout(Tao800API.getNetwork().PASSPORT_LOGIN_URL_HTTPS, FaceHttpParamBuilder.DOMAIN,
                new Session2.ILogoutCallback() {
                    public void logoutSuccess(String message) { logout[0] = "ok"; }
                    public void logoutFail() { logout[0] = "fail"; }
                });
        TestApp.until(() -> logout[0] != null);
        assertEquals("ok", logout[0]);
        // Logout must clear both the session and the saved domain cookie.
        assertFalse(Session2.isLogin());
        assertNull(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
    }

    @Test
    public void wrongPasswordAndWrongCodeFail() {
        registerUser(PHONE, "secret1");
        String wrong = login(PHONE, "nope123");
        // The length check proves a message follows the prefix: "fail:" alone has length 5.
        assertTrue(wrong, wrong.startsWith("fail:") && wrong.length() > 5);

        assertTrue(requestCode("13800002222", "false").startsWith("ok:"));
        String code = StubServer.lastSmsCode("13800002222");
        // Picks a code that always differs from the real one: if the real code is 000000 it sends
        // 111111, otherwise 000000.
        String bad = register("13800002222", code.equals("000000") ? "111111" : "000000", "secret2");
        assertTrue(bad, bad.startsWith("fail:") && bad.length() > 5);

        // 已注册的手机号再要注册验证码
        assertTrue(requestCode(PHONE, "false").startsWith("had:"));

        // 请求缺了手机号：通行证答 400 的错误页，不是 JSON
        Session2.doRegister(Tao800API.getNetwork().PASSPORT_REGISTER_URL_HTTPS, requester("password", "secret3"), callBack);
        assertTrue(await().startsWith("fail:"));
    }

    @Test
    public void resetPasswordThenBindPhone() {
        registerUser(PHONE, "secret1");
        // A code requested with registered "true" for the existing account, which modifyPassword
        // then consumes.
        assertTrue(requestCode(PHONE, "true").startsWith("ok:"));
        final String[] reset = new String[1];
        Session2.modifyPassword(Tao800API.getNetwork().PASSPORT_RESET_PASSWORD_HTTPS,
                requester("phone_number", PHONE, "phone_confirmation", StubServer.lastSmsCode(PHONE),
                        "password", "newpass1", "password_confirmation", "newpass1"),
                new Session2.IModifyPassword() {
                    public void modifySuccess(String message) { reset[0] = "ok"; }
                    public void modifyFail(String message) { reset[0] = "fail"; }
                    public void connectTimeout() { reset[0] = "timeout"; }
                });
        TestApp.until(() -> reset[0] != null);
        assertEquals("ok", reset[0]);
        // After the reset the old password is refused and only the new one logs in.
        assertTrue(login(PHONE, "secret1").startsWith("fail:"));
        assertTrue(login(PHONE, "newpass1").startsWith("ok:"));

        // 老账号（无手机号）登录后绑定手机
        StubServer.addUser("olduser", "oldpass1");
        // olduser has no phone number, so its account name goes in the phone_number field.
        assertTrue(login("olduser", "oldpass1").startsWith("ok:"));
        String phone = "13800003333";
        assertTrue(requestCode(phone, "false").startsWith("ok:"));
        // user_id comes from the logged-in olduser; success must set the in-memory user's phone
        // number while the domain cookie stays saved.
        Session2.bindPhoneNum(Tao800API.getNetwork().PASSPORT_BIND_PHONE_HTTPS,
                requester("user_id", Session2.getLoginUser().getId(), "phone_number", phone,
                        "phone_confirmation", StubServer.lastSmsCode(phone)), callBack);
        assertTrue(await().startsWith("ok:"));
        assertEquals(phone, Session2.getLoginUser().getPhoneNumber());
        assertNotNull(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
    }
}
