/*
 * Runs the account flows end to end through the real activities, with StubServer answering the
 * network and TestApp driving the looper and the hand-offs between activities. Each test begins
 * from TestApp.setUp, so no user, cookie or session carries over from another test. The
 * connectivity fields let a test remove the active network and then put the same NetworkInfo back.
 * Screens are chained as the system would chain them: a click starts an activity, TestApp.next
 * builds it, the test waits for it to finish, and TestApp.returnTo hands its result to the screen
 * below. Session2 and the cookie table are checked directly, alongside toasts and menu visibility.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.auth.SessionCookie;
import com.garlavik.framework.base.BaseUser;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens from the side menu and the shake dialog: log in, register, reset password, bind phone, log out, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Both numbers have eleven digits. No test registers OTHER beforehand, so it can be used where
     * an unregistered number is needed.
     */
    private static final String PHONE = "13800001111";
    private static final String OTHER = "13800002222";

    /**
     * These are kept so that tests can restore the network they took away; network is whatever
     * Robolectric reports as active at setUp.
     */
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() {
        TestApp.setUp();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
    }

    // ---- jobs ----

    @Test
    public void logInFromMenu() {
        StubServer.addUser(PHONE, "secret1");
        MainActivity main = TestApp.home();
        UserLoginActivity login = openLogin(main);
        // The chances are set before the login click, and the test later waits for
        // remain_shake_count to reach 7, so the app stores them as part of logging in.
        StubServer.setDailyChances(7);

        TestApp.type(login, R.id.edit_usename, PHONE);
        TestApp.type(login, R.id.edit_passwrod, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes over the network, so the test waits for the screen to finish itself
        // instead of asserting right after the click.
        TestApp.until(login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        BaseUser user = Session2.getLoginUser();
        assertTrue(Session2.isLogin());
        assertEquals(PHONE, user.getName());
        // The session cookie stored for the app's domain is checked by name.
        assertEquals("_t8s", cookie().getName());
        // The count may be stored after the login screen has finished, so it is polled rather than
        // asserted.
        TestApp.until(() -> PreferencesUtils.getInteger("remain_shake_count") == 7);

        // Home only sees the result after returnTo delivers it, so the menu checks below must stay
        // after this call.
        TestApp.returnTo(main, login);
        TextView name = main.findViewById(R.id.menu_user_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(PHONE, name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.menu_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_logout).getVisibility());
    }

    @Test
    public void registerFromLoginScreen() {
        MainActivity main = TestApp.home();
        UserLoginActivity login = openLogin(main);
        login.findViewById(R.id.tv_register).performClick();
        UserRegisterActivity register = TestApp.next(UserRegisterActivity.class);

        // 获取短信验证码，按钮开始 60 秒倒数
        TestApp.type(register, R.id.edit_phone_num, PHONE);
        TextView codeButton = register.findViewById(R.id.btn_verify_code);
        codeButton.performClick();
        // The countdown text, such as 60s, appears only once the code request has succeeded, so
        // digits followed by s is the condition to wait for.
        TestApp.until(() -> codeButton.getText().toString().matches("\\d+s"));
        assertFalse(codeButton.isEnabled());
        assertEquals(register.getString(R.string.regist_get_verify_code_ok), ShadowToast.getTextOfLatestToast());
        String code = StubServer.lastSmsCode(PHONE);
        assertNotNull(code);

        // 用户协议在网页里打开
        register.findViewById(R.id.tv_registration_agreement).performClick();
        // The web page is read straight from the started intents without being launched. Consuming
        // it here keeps it from being taken for a later start.
        Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(register.getString(R.string.regist_protocol), agreement.getStringExtra("webview_url"));

        TestApp.type(register, R.id.edit_verify_code, code);
        TestApp.type(register, R.id.edit_password, "secret1");
        TestApp.type(register, R.id.edit_password_confirm, "secret1");
        ((CheckBox) register.findViewById(R.id.ckb_protocol)).setChecked(true);
        register.findViewById(R.id.btn_regist).performClick();
        TestApp.until(register::isFinishing);

        assertEquals("恭喜您,注册成功!", ShadowToast.getTextOfLatestToast());
        // The register screen reports 1, not RESULT_OK (which is -1), and returnTo below passes
        // that value on to login.
        assertEquals(1, shadowOf(register).getResultCode());
        assertTrue(Session2.isLogin());
        assertEquals(PHONE, Session2.getLoginUser().getPhoneNumber());
        assertNotNull(cookie());

        // There are two hops: register returns to login, login then finishes on that result, and
        // its own result is handed back to home.
        TestApp.returnTo(login, register);
        assertTrue(login.isFinishing());
        TestApp.returnTo(main, login);
        assertEquals(PHONE, TestApp.text(main, R.id.menu_user_name));
    }

    @Test
    public void resetPasswordFromLoginScreen() {
        // This user is registered by phone, so the reset screen's code request succeeds;
        // resetPasswordChecks shows the refusal when no such user exists.
        StubServer.addPhoneUser(PHONE, "secret1");
        MainActivity main = TestApp.home();
        UserLoginActivity login = openLogin(main);
        login.findViewById(R.id.tv_re_pwd).performClick();
        UserRePwdActivity rePwd = TestApp.next(UserRePwdActivity.class);

        TestApp.type(rePwd, R.id.edit_phone_num, PHONE);
        rePwd.findViewById(R.id.btn_verify_code).performClick();
        // The code exists only once the server has served the request, so the test waits for the
        // code itself rather than for a toast.
        TestApp.until(() -> StubServer.lastSmsCode(PHONE) != null);
        TestApp.type(rePwd, R.id.edit_verify_code, StubServer.lastSmsCode(PHONE));
        TestApp.type(rePwd, R.id.edit_passowrd, "newpass1");
        TestApp.type(rePwd, R.id.edit_password_confirm, "newpass1");
        rePwd.findViewById(R.id.btn_submit).performClick();
        TestApp.until(rePwd::isFinishing);
        // Reset returns to the login screen that is still open; no result is delivered, because
        // login's fields are simply filled in again.
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        TestApp.type(login, R.id.edit_usename, PHONE);
        TestApp.type(login, R.id.edit_passwrod, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The old password must now fail, which shows that the server really changed it.
        TestApp.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Session2.isLogin());

        TestApp.type(login, R.id.edit_passwrod, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        TestApp.until(login::isFinishing);
        assertTrue(Session2.isLogin());
    }

    @Test
    public void bindPhoneAfterClaimLogin() {
        StubServer.addUser("olduser", "oldpass1");
        MainActivity main = TestApp.home();
        // Claiming a prize while logged out opens the login screen. Logging in as a user with no
        // phone then leads to the bind screen instead of finishing login.
        UserLoginActivity login = claimAfterShake(2);

        TestApp.type(login, R.id.edit_usename, "olduser");
        TestApp.type(login, R.id.edit_passwrod, "oldpass1");
        login.findViewById(R.id.btn_login).performClick();
        // The test waits on the session, not on login finishing, because login stays open beneath
        // the bind screen.
        TestApp.until(() -> Session2.isLogin());
        UserAccountBindActivity bind = TestApp.next(UserAccountBindActivity.class);
        assertFalse(login.isFinishing());

        TestApp.type(bind, R.id.edit_phone_num, PHONE);
        bind.findViewById(R.id.btn_verify_code).performClick();
        TestApp.until(() -> StubServer.lastSmsCode(PHONE) != null);
        TestApp.type(bind, R.id.et_verify_code, StubServer.lastSmsCode(PHONE));
        bind.findViewById(R.id.btn_submit).performClick();
        TestApp.until(bind::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(PHONE, Session2.getLoginUser().getPhoneNumber());
        assertTrue(Session2.getLoginUser().isActive());

        TestApp.returnTo(login, bind);
        assertTrue(login.isFinishing());
        // After a successful bind, login ends with 122 rather than RESULT_OK, and home receives
        // that code.
        assertEquals(122, shadowOf(login).getResultCode());
        // The 2 shaken before login is credited only after home has received login's result.
        TestApp.returnTo(main, login);
        // 新绑定的用户领到摇到的 2 元
        TestApp.until(() -> PreferencesUtils.getInteger("user_total_price") == 2);
    }

    @Test
    public void logOutFromMenu() {
        StubServer.addUser(PHONE, "secret1");
        MainActivity main = TestApp.home();
        // TestApp.logIn expects this click to have already started the login screen.
        main.findViewById(R.id.menu_login).performClick();
        TestApp.logIn(main, PHONE, "secret1");

        main.findViewById(R.id.menu_logout).performClick();
        TestApp.until(() -> !Session2.isLogin());
        TestApp.until(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        // Logout must remove the stored session cookie and mark the remembered user so that it is
        // not logged in automatically.
        assertNull(cookie());
        assertFalse(Session2.getLoginUser().isAutoLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_user_name).getVisibility());

        // 下次启动不再自动登录
        TestApp.home();
        // runFor gives any auto-login request a full second of real time to come back; the
        // assertion requires that none did.
        TestApp.runFor(1000);
        assertFalse(Session2.isLogin());
    }

    @Test
    public void nextLaunchLogsInAgain() {
        StubServer.addUser(PHONE, "secret1");
        MainActivity main = TestApp.home();
        main.findViewById(R.id.menu_login).performClick();
        TestApp.logIn(main, PHONE, "secret1");
        // The value is kept so that the relaunch can be recognised by a new session value, not
        // merely by some cookie being present.
        String session = cookie().getValue();

        MainActivity again = TestApp.home();
        // A different cookie value can only come from a new login by the relaunched home, so this
        // wait proves that auto-login ran.
        TestApp.until(() -> cookie() != null && !session.equals(cookie().getValue()));
        assertTrue(Session2.isLogin());
        assertEquals(PHONE, TestApp.text(again, R.id.menu_user_name));
    }

    // ---- rules and error paths ----

    @Test
    public void loginScreenChecksAndEmailSuggestions() {
        StubServer.addUser(PHONE, "secret1");
        MainActivity main = TestApp.home();
        UserLoginActivity login = openLogin(main);

        // Each call resets toasts, so the latest toast is the one this attempt caused. Each
        // attempt gets exactly one field wrong.
        assertLoginToast(login, "", "secret1", "请输入手机号或用户名");
        assertLoginToast(login, "ab", "secret1", "用户名至少为3个字!");
        assertLoginToast(login, PHONE, "", "请填写密码");
        assertLoginToast(login, PHONE, "12345", "密码至少为6个字符!");
        // With no active network the app refuses before sending anything. The network must be put
        // back for the attempts that follow.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertLoginToast(login, PHONE, "secret1", login.getString(R.string.app_no_net_crabs));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The button stays enabled after every refusal, so the next attempt can still click it.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        // 密码错：服务器的说明；服务器连不上：网络出错的提示；都留在登录页
        assertLoginToast(login, PHONE, "wrong12", "手机号或密码错误");
        // Stopping the server makes the request fail to connect, which gives a different message
        // from a rejected password.
        StubServer.stop();
        assertLoginToast(login, PHONE, "secret1", login.getString(R.string.login_net_error_renew));
        // The server is restarted here so that the remaining steps find it running.
        StubServer.start();
        assertFalse(Session2.isLogin());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        // 用户名以 @ 结尾时列出邮箱后缀，点一项填入完整邮箱
        View emails = login.findViewById(R.id.rlayout_list_email);
        // A bare @ with no name before it shows no suggestions, while abc@ does.
        TestApp.type(login, R.id.edit_usename, "@");
        assertEquals(View.GONE, emails.getVisibility());
        TestApp.type(login, R.id.edit_usename, "abc@");
        assertEquals(View.VISIBLE, emails.getVisibility());
        ListView list = login.findViewById(R.id.list_email);
        shadowOf(list).populateItems();
        TextView first = (TextView) list.getChildAt(0);
        assertEquals("abc@qq.com", first.getText().toString());
        first.performClick();
        assertEquals("abc@qq.com", TestApp.text(login, R.id.edit_usename));
        assertEquals(View.GONE, emails.getVisibility());
    }

    @Test
    public void registerScreenChecks() {
        // PHONE is already registered, so the server refuses a register code for it.
        StubServer.addPhoneUser(PHONE, "secret1");
        MainActivity main = TestApp.home();
        UserLoginActivity login = openLogin(main);
        login.findViewById(R.id.tv_register).performClick();
        UserRegisterActivity register = TestApp.next(UserRegisterActivity.class);
        TextView codeButton = register.findViewById(R.id.btn_verify_code);

        // 验证码按钮：号码不足 11 位只提示，不发请求
        TestApp.type(register, R.id.edit_phone_num, "1380000");
        // Seven digits are refused on the spot: the toast is there without waiting, and the button
        // never starts counting down.
        codeButton.performClick();
        assertEquals(register.getString(R.string.regist_illegal_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(codeButton.isEnabled());
        // 已注册的号码：服务器的说明，等待框关掉，按钮可以再点
        TestApp.type(register, R.id.edit_phone_num, PHONE);
        codeButton.performClick();
        TestApp.until(() -> "该手机号对应的用户已存在，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        // shown returns null unless a ProgressDialog is still on screen, so the wait dialog must
        // be dismissed after the refusal.
        assertNull(shown(ProgressDialog.class));
        assertTrue(codeButton.isEnabled());

        // Each row gets exactly one thing wrong, and the agreement box is checked in every row
        // except the one about it.
        assertRegisterToast(register, "1380000", "123456", "secret1", "secret1", true, "手机号填写错误");
        assertRegisterToast(register, OTHER, "123456", "", "", true, "请填写密码");
        assertRegisterToast(register, OTHER, "123456", "12345", "12345", true, "密码至少为6个字符!");
        assertRegisterToast(register, OTHER, "123456", "secret1", "secret2", true, "您两次填写的密码不一致");
        assertRegisterToast(register, OTHER, "", "secret1", "secret1", true, "请输入验证码");
        assertRegisterToast(register, OTHER, "123456", "secret1", "secret1", false, "您必须先同意用户协议才能提交注册");
        // The no-network message here is app_net_crabs, not the app_no_net_crabs that login shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertRegisterToast(register, OTHER, "123456", "secret1", "secret1", true, register.getString(R.string.app_net_crabs));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // 验证码不对：服务器的说明，没有登录
        TestApp.type(register, R.id.edit_phone_num, OTHER);
        codeButton.performClick();
        TestApp.until(() -> register.getString(R.string.regist_get_verify_code_ok).equals(ShadowToast.getTextOfLatestToast()));
        // This picks a code that differs from the one sent: if the sent code is 000000, use
        // 111111, otherwise use 000000.
        String wrong = StubServer.lastSmsCode(OTHER).equals("000000") ? "111111" : "000000";
        assertRegisterToast(register, OTHER, wrong, "secret1", "secret1", true, "验证码错误");
        // The server's refusal leaves the register screen open and nobody logged in.
        assertFalse(register.isFinishing());
        assertFalse(Session2.isLogin());
    }

    @Test
    public void codeButtonCountsDownAfterItsViewIsAttachedAgain() {
        MainActivity main = TestApp.home();
        openLogin(main).findViewById(R.id.tv_register).performClick();
        UserRegisterActivity register = TestApp.next(UserRegisterActivity.class);
        // 号码框与验证码按钮离开窗口又放回（如页面重建）
        View code = register.findViewById(R.id.common_verify_code);
        ViewGroup parent = (ViewGroup) code.getParent();
        int index = parent.indexOfChild(code);
        parent.removeView(code);
        parent.addView(code, index);
        TestApp.type(register, R.id.edit_phone_num, PHONE);
        TextView codeButton = register.findViewById(R.id.btn_verify_code);
        codeButton.performClick();
        // The test passes only if the countdown still starts on the reattached button.
        TestApp.until(() -> codeButton.getText().toString().matches("\\d+s"));
    }

    @Test
    public void resetPasswordChecks() {
        MainActivity main = TestApp.home();
        UserLoginActivity login = openLogin(main);
        login.findViewById(R.id.tv_re_pwd).performClick();
        UserRePwdActivity rePwd = TestApp.next(UserRePwdActivity.class);

        // 没注册过的号码要不到找回密码的验证码，按钮可以再点
        TestApp.type(rePwd, R.id.edit_phone_num, PHONE);
        TextView codeButton = rePwd.findViewById(R.id.btn_verify_code);
        codeButton.performClick();
        TestApp.until(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(codeButton.isEnabled());
        // No code was recorded, which shows that the server refused before sending one.
        assertNull(StubServer.lastSmsCode(PHONE));

        assertRePwdToast(rePwd, "1380000", "123456", "newpass1", "newpass1", "手机号填写错误");
        assertRePwdToast(rePwd, PHONE, "123456", "", "", "请填写密码");
        assertRePwdToast(rePwd, PHONE, "123456", "12345", "12345", "密码至少为6个字符!");
        assertRePwdToast(rePwd, PHONE, "123456", "newpass1", "newpass2", "您两次填写的密码不一致");
        assertRePwdToast(rePwd, PHONE, "", "newpass1", "newpass1", "请输入验证码");
        // With every field valid, the server's refusal for an unregistered number is the one that
        // remains.
        assertRePwdToast(rePwd, PHONE, "123456", "newpass1", "newpass1", "该手机号尚未注册");
        assertFalse(rePwd.isFinishing());
    }

    @Test
    public void failedBindIsNotReportedAsBound() {
        StubServer.addUser("olduser", "oldpass1");
        TestApp.home();
        UserLoginActivity login = claimAfterShake(2);
        TestApp.type(login, R.id.edit_usename, "olduser");
        TestApp.type(login, R.id.edit_passwrod, "oldpass1");
        login.findViewById(R.id.btn_login).performClick();
        TestApp.until(() -> Session2.isLogin());
        UserAccountBindActivity bind = TestApp.next(UserAccountBindActivity.class);

        // 验证码空着：输入框摇一摇，不发请求；号码不足 11 位：提示
        TestApp.type(bind, R.id.edit_phone_num, PHONE);
        bind.findViewById(R.id.btn_submit).performClick();
        // An empty code is refused by animating the field, with no toast, so the test checks the
        // field's animation instead.
        assertNotNull(bind.findViewById(R.id.et_verify_code).getAnimation());
        TestApp.type(bind, R.id.edit_phone_num, "1380000");
        TestApp.type(bind, R.id.et_verify_code, "123456");
        bind.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号填写错误", ShadowToast.getTextOfLatestToast());

        // 验证码不对：服务器的说明，号码没绑上
        TestApp.type(bind, R.id.edit_phone_num, PHONE);
        bind.findViewById(R.id.btn_verify_code).performClick();
        TestApp.until(() -> StubServer.lastSmsCode(PHONE) != null);
        // As in registerScreenChecks, this code is guaranteed to differ from the one sent.
        TestApp.type(bind, R.id.et_verify_code, StubServer.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_submit).performClick();
        TestApp.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // Submit is enabled again after the refusal, so the user can retry.
        assertTrue(bind.findViewById(R.id.btn_submit).isEnabled());

        // 用户不绑了返回：登录页和首页都不能当成新绑定去领奖
        bind.onBackPressed();
        // Back finishes bind with RESULT_CANCELED. Login then also finishes with RESULT_CANCELED
        // rather than the bind code, so home has nothing to credit.
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
        TestApp.returnTo(login, bind);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // The phone number stays empty because no bind succeeded.
        assertTrue(StringUtil.isEmpty(Session2.getLoginUser().getPhoneNumber()));
    }

    @Test
    public void logOutFailuresKeepTheUser() {
        StubServer.addUser(PHONE, "secret1");
        MainActivity main = TestApp.home();
        main.findViewById(R.id.menu_login).performClick();
        TestApp.logIn(main, PHONE, "secret1");

        // Offline, logout is refused on the spot, and the toast is present right after the click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.menu_logout).performClick();
        assertEquals(main.getString(R.string.app_net_crabs), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With the server down, the logout request fails; the user, the cookie and the logout item
        // must all remain.
        StubServer.stop();
        main.findViewById(R.id.menu_logout).performClick();
        TestApp.until(() -> "退出失败".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.start();
        assertTrue(Session2.isLogin());
        assertNotNull(cookie());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_logout).getVisibility());
    }

    // ---- helpers ----

    private UserLoginActivity openLogin(MainActivity main) {
        // The menu item must start UserLoginActivity, which next asserts.
        main.findViewById(R.id.menu_login).performClick();
        return TestApp.next(UserLoginActivity.class);
    }

    // 未登录时摇到 price 元，点“领取”，返回弹出的登录页
    private static UserLoginActivity claimAfterShake(int price) {
        // isShown requires the claim view and all of its ancestors to be visible, so a hidden
        // claim button fails here.
        View claim = TestApp.shake(price).findViewById(R.id.tv_win_positive);
        assertTrue(claim.isShown());
        claim.performClick();
        return TestApp.next(UserLoginActivity.class);
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // getShownDialogs also lists dialogs that were shown and later dismissed, so isShowing
        // keeps only those still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static void assertLoginToast(UserLoginActivity login, String name, String password, String toast) {
        // Resetting first makes null mean no toast yet, so until waits for this attempt's toast
        // and an earlier toast cannot satisfy it.
        ShadowToast.reset();
        TestApp.type(login, R.id.edit_usename, name);
        TestApp.type(login, R.id.edit_passwrod, password);
        login.findViewById(R.id.btn_login).performClick();
        TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void assertRegisterToast(UserRegisterActivity register, String phone, String code,
                                            String password, String confirmation, boolean agree, String toast) {
        ShadowToast.reset();
        TestApp.type(register, R.id.edit_phone_num, phone);
        TestApp.type(register, R.id.edit_verify_code, code);
        TestApp.type(register, R.id.edit_password, password);
        TestApp.type(register, R.id.edit_password_confirm, confirmation);
        ((CheckBox) register.findViewById(R.id.ckb_protocol)).setChecked(agree);
        // Some refusals happen locally and some come from the server; waiting for any toast covers
        // both.
        register.findViewById(R.id.btn_regist).performClick();
        TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void assertRePwdToast(UserRePwdActivity rePwd, String phone, String code,
                                         String password, String confirmation, String toast) {
        ShadowToast.reset();
        TestApp.type(rePwd, R.id.edit_phone_num, phone);
        TestApp.type(rePwd, R.id.edit_verify_code, code);
        TestApp.type(rePwd, R.id.edit_passowrd, password);
        TestApp.type(rePwd, R.id.edit_password_confirm, confirmation);
        rePwd.findViewById(R.id.btn_submit).performClick();
        TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns null when no cookie is stored for the domain, as after setUp or a logout.
     */
    private static SessionCookie cookie() {
        return CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN);
    }
}
