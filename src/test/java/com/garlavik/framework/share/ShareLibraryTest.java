/*
 * Drives the share and sign-in library through Robolectric activities the way an app would: it
 * builds a Weibo per type with fixed test keys, signs in through the stubbed SDK handlers or a web
 * view redirect, shares messages, and checks what lands in Preferences and in the stub server's
 * recorded statuses. setUp deletes every stored token first, so each test starts signed out.
 * SignInScreen and ShareScreen stand in for an app's activities. Heard records each listener
 * callback as "ok:" or "fail:" plus the message, so the order of outcomes can be compared as one
 * list. Shares finish asynchronously, so tests wait with TestApp.until before reading what was
 * heard.
 */
package com.garlavik.framework.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.store.DB.DatabaseManager;
import com.garlavik.framework.store.DB.beans.Preferences;
import com.garlavik.hongbao.TestApp;
import com.garlavik.stub.StubServer;
import com.garlavik.stub.WeiboApi;
import com.renn.rennsdk.RennClient;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The share and sign-in library as a caller uses it: sign in to each weibo, share to it, and the connect passports. */
@RunWith(RobolectricTestRunner.class)
public class ShareLibraryTest {

    /**
     * Callback given to every weibo. Kaixin redirects to it with the token in the fragment and
     * errors in the query; the passport pages expect it percent-encoded as return_to.
     */
    private static final String CALLBACK = "http://app.example/weibo/callback";
    /**
     * Type codes whose stored tokens setUp deletes; nothing else reads this array.
     */
    private static final int[] TYPES = {1, 2, 3, 4, 7, 9, 10};

    private Activity caller;
    private Heard heard;

    @Before
    public void setUp() {
        TestApp.setUp();
        // Deleting each token key keeps a token saved by one test from making another test's share
        // screen show instead of asking for sign-in.
        for (int type : TYPES) {
            Preferences.getInstance().delete(WeiboConstance.WEIBO_TOKEN_PREFIX + type);
        }
        // A fully set-up activity is the caller; weibo() needs an Activity, and the intents for
        // the screens are built from it.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        heard = new Heard();
    }

    // ---- jobs ----

    @Test
    public void signInWithEachWeiboStoresTokenWithExpiry() {
        // The Sina SDK stub answers the next sign-in with uid, token and a 7200 s lifetime. The
        // call is expected to return false, and the answer then arrives through SinaAuthActivity,
        // which must already be finishing.
        SsoHandler.answerNextSignIn("1001", "sina-token", 7200);
        assertFalse(weibo(caller, SinaWeibo.WEIBO_TYPE).authenticated(null, heard));
        assertTrue(TestApp.next(SinaAuthActivity.class).isFinishing());
        assertEquals(List.of("ok:认证成功"), heard.messages);
        // Stored expiry must be the current time in seconds plus 7200, within 5 s.
        assertStored(SinaWeibo.WEIBO_TYPE, "sina-token", 7200);

        // openID and omasKey are filled as well as the token; sdkStore later checks that the
        // openID reached the SDK's own store.
        WeiboToken qq = new WeiboToken();
        qq.openID = "open-1";
        qq.accessToken = "qq-token";
        qq.expiresIn = 604800;
        qq.omasKey = "omas";
        AuthHelper.answerNextSignIn("qquser", qq);
        assertFalse(weibo(caller, TencentWeibo.WEIBO_TYPE).authenticated(null, heard));
        assertEquals("ok:认证成功", heard.last());
        assertStored(TencentWeibo.WEIBO_TYPE, "qq-token", 604800);
        // Tencent keeps its token in the SDK's own store too
        assertEquals("qq-token", sdkStore("ACCESS_TOKEN"));
        assertEquals("604800", sdkStore("EXPIRES_IN"));
        assertEquals("open-1", sdkStore("OPEN_ID"));

        RennClient.answerNextLogin("rr-token", 2592000);
        // Unlike Sina and Tencent, RenRen is expected to return true here and to report the
        // share-success text rather than the sign-in one.
        assertTrue(weibo(caller, RenRenWeibo.WEIBO_TYPE).authenticated(null, heard));
        assertEquals("ok:分享成功", heard.last());
        assertStored(RenRenWeibo.WEIBO_TYPE, "rr-token", 2592000);

        // Kaixin signs in through a web page: the screen must load AUTH_URL as a token-response
        // request with the weibo's appKey as client_id.
        SignInScreen kaixin = openSignIn(KaixinWeibo.WEIBO_TYPE);
        String page = shadowOf(kaixin.mWebView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(KaixinWeibo.AUTH_URL));
        assertTrue(page, page.contains("response_type=token") && page.contains("client_id=801000001"));
        // The token and expires_in come in the URL fragment; the screen then finishes with
        // RESULT_OK and stores kx-token expiring in now + 3600.
        redirect(kaixin, CALLBACK + "#access_token=kx-token&expires_in=3600");
        assertTrue(kaixin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(kaixin).getResultCode());
        assertStored(KaixinWeibo.WEIBO_TYPE, "kx-token", 3600);
    }

    @Test
    public void expiredTokenAsksForSignInAgain() {
        // Expiry is kept in seconds, so now + 60 is still live and now - 1 has just passed.
        long now = System.currentTimeMillis() / 1000L;
        Preferences.getInstance().save(WeiboConstance.WEIBO_TOKEN_PREFIX + KaixinWeibo.WEIBO_TYPE, "kx-live", now + 60);
        ShareScreen live = openShare(KaixinWeibo.WEIBO_TYPE);
        assertTrue(live.shown);
        assertEquals("kx-live", live.mToken);
        // A live token must not start any activity, so no sign-in screen is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Preferences.getInstance().save(WeiboConstance.WEIBO_TOKEN_PREFIX + KaixinWeibo.WEIBO_TYPE, "kx-old", now - 1);
        // With the expired token the share screen stays hidden and starts SignInScreen. After the
        // redirect, TestApp.returnTo hands the sign-in result back, and only then does the screen
        // show with the new token.
        ShareScreen share = openShare(KaixinWeibo.WEIBO_TYPE);
        assertFalse(share.shown);
        SignInScreen signIn = TestApp.next(SignInScreen.class);
        redirect(signIn, CALLBACK + "#access_token=kx-new&expires_in=3600");
        TestApp.returnTo(share, signIn);
        assertTrue(share.shown);
        assertEquals("kx-new", share.mToken);
    }

    @Test
    public void cancelledSignInTellsListener() {
        // No SDK answer is queued, so every sign-in is expected to fail. Sina and Tencent report
        // the sign-in failure text, RenRen its share-failure text, in call order.
        assertFalse(weibo(caller, SinaWeibo.WEIBO_TYPE).authenticated(null, heard));
        assertTrue(TestApp.next(SinaAuthActivity.class).isFinishing());
        weibo(caller, TencentWeibo.WEIBO_TYPE).authenticated(null, heard);
        weibo(caller, RenRenWeibo.WEIBO_TYPE).authenticated(null, heard);
        assertEquals(List.of("fail:认证失败", "fail:认证失败", "fail:分享失败"), heard.messages);

        SignInScreen kaixin = openSignIn(KaixinWeibo.WEIBO_TYPE);
        // An error query on the callback must reach onAuthenticationFailure with the library's
        // failure text and end the screen with RESULT_CANCELED.
        redirect(kaixin, CALLBACK + "?error=access_denied&error_description=user+denied");
        assertEquals("认证失败！", kaixin.failure);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kaixin).getResultCode());

        // Failed sign-ins must store nothing, and Tencent's SDK store must stay empty.
        for (int type : new int[]{SinaWeibo.WEIBO_TYPE, RenRenWeibo.WEIBO_TYPE, KaixinWeibo.WEIBO_TYPE}) {
            assertNull(Preferences.getInstance().get(WeiboConstance.WEIBO_TOKEN_PREFIX + type));
        }
        assertNull(sdkStore("ACCESS_TOKEN"));
    }

    @Test
    public void sinaSignInRestoredWithoutListenerStoresToken() {
        SsoHandler.answerNextSignIn("1001", "sina-token", 7200);
        weibo(caller, SinaWeibo.WEIBO_TYPE).authenticated(null, heard);
        // the system restores the sign-in screen in a new process, where nobody set a listener
        SinaAuthActivity.setListener(null);
        // Finishing with a null listener must still store the token and its expiry.
        assertTrue(TestApp.next(SinaAuthActivity.class).isFinishing());
        assertStored(SinaWeibo.WEIBO_TYPE, "sina-token", 7200);
    }

    @Test
    public void shareToEachWeibo() throws IOException {
        // A 3000-byte file with a .jpg name. Each byte is i * 7 cut to 8 bits, so i = 40 gives
        // 280, stored as 24. The server must report its name as pic and 3000 as pic_size.
        File picture = File.createTempFile("deal", ".jpg");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }

        ShareScreen sina = shareScreenWithToken(SinaWeibo.WEIBO_TYPE, "sina-token");
        // The three Sina shares cover text only, an image URL and a local file. Each one waits for
        // its result, so their statuses keep the order checked at indexes 0 to 2.
        sina.share(message("今日特价 1", null, null));
        TestApp.until(() -> sina.heard.messages.size() == 1);
        sina.share(message("今日特价 2", "http://img.example/2.jpg", null));
        TestApp.until(() -> sina.heard.messages.size() == 2);
        sina.share(message("今日特价 3", null, picture.getPath()));
        TestApp.until(() -> sina.heard.messages.size() == 3);
        assertEquals(List.of("ok:分享成功", "ok:分享成功", "ok:分享成功"), sina.heard.messages);

        // Kaixin, RenRen and Tencent are not awaited one by one, so their statuses may arrive in
        // any order; the loop below tells them apart by host.
        ShareScreen kaixin = shareScreenWithToken(KaixinWeibo.WEIBO_TYPE, "kx-token");
        kaixin.share(message("开心特价", "http://img.example/k.jpg", null));
        ShareScreen renren = shareScreenWithToken(RenRenWeibo.WEIBO_TYPE, "rr-token");
        renren.share(message("人人特价", "http://img.example/r.jpg", null));
        // Tencent: once signed in, its share screen shows at once
        WeiboToken qq = new WeiboToken();
        qq.accessToken = "qq-token";
        qq.expiresIn = 3600;
        AuthHelper.answerNextSignIn("qquser", qq);
        weibo(caller, TencentWeibo.WEIBO_TYPE).authenticated(null, heard);
        ShareScreen tencent = openShare(TencentWeibo.WEIBO_TYPE);
        assertTrue(tencent.shown);
        tencent.share(message("腾讯特价", "http://img.example/t.jpg", null));
        TestApp.until(() -> kaixin.heard.messages.size() + renren.heard.messages.size() + tencent.heard.messages.size() == 3);
        assertEquals("ok:分享成功", kaixin.heard.last());
        assertEquals("ok:分享成功", renren.heard.last());
        assertEquals("ok:分享成功", tencent.heard.last());

        List<Map<String, String>> statuses = WeiboApi.statuses();
        // Six statuses: the three Sina ones in order, then one each for the other three weibos.
        assertEquals(6, statuses.size());
        assertStatus(statuses.get(0), "sina-token", "今日特价 1", null);
        assertStatus(statuses.get(1), "sina-token", "今日特价 2", "http://img.example/2.jpg");
        assertStatus(statuses.get(2), "sina-token", "今日特价 3", picture.getName());
        assertEquals("3000", statuses.get(2).get("pic_size"));
        for (Map<String, String> status : statuses.subList(3, 6)) {
            String host = status.get("host");
            if (host.equals("api.kaixin001.com")) {
                assertStatus(status, "kx-token", "开心特价", "http://img.example/k.jpg");
            } else if (host.equals("api.renren.com")) {
                assertStatus(status, "rr-token", "人人特价", "http://img.example/r.jpg");
                // RenRen also sends the message's fromType in brackets as name, and the message
                // url.
                assertEquals("[特卖]", status.get("name"));
                assertEquals("http://deal.example/1", status.get("url"));
            } else {
                assertEquals("open.t.qq.com", host);
                assertStatus(status, "qq-token", "腾讯特价", "http://img.example/t.jpg");
            }
        }
    }

    @Test
    public void failureAnswersReachListenerAsFailure() {
        // Sina and Tencent refuse the same text twice, Kaixin a second post within 30 s
        ShareScreen sina = shareScreenWithToken(SinaWeibo.WEIBO_TYPE, "sina-token");
        sina.share(message("同一条", null, null));
        TestApp.until(() -> sina.heard.messages.size() == 1);
        // The repeated text is not awaited on its own; the combined wait below covers it.
        sina.share(message("同一条", null, null));
        ShareScreen kaixin = shareScreenWithToken(KaixinWeibo.WEIBO_TYPE, "kx-token");
        kaixin.share(message("开心一", null, null));
        TestApp.until(() -> kaixin.heard.messages.size() == 1);
        kaixin.share(message("开心二", null, null));
        // Tencent is shared through Weibo.share with an explicit token and no screen, so its
        // results go to the test's own heard.
        Weibo tencent = weibo(caller, TencentWeibo.WEIBO_TYPE);
        tencent.share(message("腾讯同一条", "http://img.example/t.jpg", null), "qq-token", heard);
        TestApp.until(() -> heard.messages.size() == 1);
        tencent.share(message("腾讯同一条", "http://img.example/t.jpg", null), "qq-token", heard);
        // RenRen refuses a request signed with another secret
        ShareScreen renren = shareScreenWithToken(RenRenWeibo.WEIBO_TYPE, "rr-token");
        // A wrong secret breaks the signature of RenRen's request, so this share must fail without
        // a status being recorded.
        renren.mWeibo.appSecret = "not-the-app-secret";
        renren.share(message("人人", "http://img.example/r.jpg", null));
        TestApp.until(() -> sina.heard.messages.size() == 2 && kaixin.heard.messages.size() == 2
                && heard.messages.size() == 2 && renren.heard.messages.size() == 1);

        assertEquals(List.of("ok:分享成功", "fail:分享失败，内容重复"), sina.heard.messages);
        assertEquals(List.of("ok:分享成功", "fail:分享失败，30秒内只能发一篇"), kaixin.heard.messages);
        assertEquals(List.of("ok:分享成功", "fail:分享失败"), heard.messages);
        assertEquals(List.of("fail:分享失败"), renren.heard.messages);
        // Only the first Sina, Kaixin and Tencent posts are recorded; refused and wrongly signed
        // requests add none.
        assertEquals(3, WeiboApi.statuses().size());
    }

    @Test
    public void unreachableServerReachesListenerAsFailure() {
        ShareScreen sina = shareScreenWithToken(SinaWeibo.WEIBO_TYPE, "sina-token");
        ShareScreen kaixin = shareScreenWithToken(KaixinWeibo.WEIBO_TYPE, "kx-token");
        ShareScreen renren = shareScreenWithToken(RenRenWeibo.WEIBO_TYPE, "rr-token");
        // With the server stopped, every share must end in the plain failure text. It is started
        // again once all three have answered.
        StubServer.stop();
        sina.share(message("新浪", null, null));
        kaixin.share(message("开心", null, null));
        renren.share(message("人人", null, null));
        TestApp.until(() -> sina.heard.messages.size() + kaixin.heard.messages.size() + renren.heard.messages.size() == 3);
        StubServer.start();
        for (ShareScreen screen : new ShareScreen[]{sina, kaixin, renren}) {
            assertEquals(List.of("fail:分享失败"), screen.heard.messages);
        }
    }

    @Test
    public void connectPassportsOpenTheirPagesAndStoreTheTicket() {
        // Each row holds a type, the page the screen must open first, and the redirect that
        // carries the ticket.
        String[][] passports = {
                {"9", QQConnectPassport.AUTH_URL, "http://passport.deals-portal.example/m/sessions/ticket/TK-QQ"},
                {"10", SinaWeiBoConnectPassport.AUTH_URL, "https://passport.deals.example/m/sessions/ticket/TK-SINA"},
                {"7", TaobaoConnectPassport.AUTH_URL, "https://passport.deals.example/m/sessions/ticket/TK-TB"},
        };
        for (String[] passport : passports) {
            int type = Integer.parseInt(passport[0]);
            SignInScreen screen = openSignIn(type);
            String page = shadowOf(screen.mWebView).getLastLoadedUrl();
            assertTrue(page, page.startsWith(passport[1]));
            // return_to carries CALLBACK percent-encoded, and view=wap must be requested.
            assertTrue(page, page.contains("view=wap") && page.contains("return_to=" + "http%3A%2F%2Fapp.example%2Fweibo%2Fcallback"));
            // the partner's own login pages keep loading
            redirect(screen, "https://passport.deals.example/sso/partner_login/login_page");
            assertFalse(screen.isFinishing());
            redirect(screen, passport[2]);
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The ticket is the last path segment: ".../ticket/TK-SINA" gives "TK-SINA". It is
            // stored with expiry 0.
            String ticket = passport[2].substring(passport[2].lastIndexOf('/') + 1);
            assertEquals(ticket, Preferences.getInstance().get(WeiboConstance.WEIBO_TOKEN_PREFIX + type));
            assertEquals(0L, expiry(WeiboConstance.WEIBO_TOKEN_PREFIX + type));
        }

        SignInScreen failed = openSignIn(TaobaoConnectPassport.WEIBO_TYPE);
        // An error on the partner callback ends the screen with the login-failure text and
        // RESULT_CANCELED.
        redirect(failed, "https://passport.deals.example/sso/partner_login/taobao/callback?error=access_denied");
        assertEquals("登录失败", failed.failure);
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    // ---- callers ----

    /** A caller's sign-in screen: the weibo's pages open in its web view; RESULT_OK when signed in. */
    public static class SignInScreen extends WeiboAuthenticatedActivity {
        /**
         * Message from the last onAuthenticationFailure; null until a sign-in fails.
         */
        String failure;

        @Override
        public void initView() {
            // The screen must create mWebView itself; redirect() and the loaded-URL checks both
            // read it.
            mWebView = new WebView(this);
            setContentView(mWebView);
        }

        @Override
        public void onAuthenticationFailure(String message) {
            failure = message;
            // finish() makes the failed screen's isFinishing true, as the passport test expects.
            finish();
        }
    }

    /** A caller's share screen: shows when a live token is stored, otherwise opens the sign-in screen. */
    public static class ShareScreen extends WeiboShareActivity {
        /**
         * Each screen keeps its own record, so shares on several screens can be counted
         * separately.
         */
        final Heard heard = new Heard();
        /**
         * Set only by initView; the tests treat it as the share screen having shown.
         */
        boolean shown;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // mWeibo is assigned before super.onCreate runs, from the "type" extra (0 when it is
            // missing), so the weibo is in place for the base class's onCreate.
            mWeibo = weibo(this, getIntent().getIntExtra("type", 0));
            super.onCreate(savedInstanceState);
        }

        @Override
        public void initView() {
            shown = true;
        }

        @Override
        public void authenticate() {
            Intent intent = new Intent(this, SignInScreen.class);
            // The weibo travels as WEIBO_EXTRA, and the request code lets the result come back to
            // this screen through TestApp.returnTo.
            intent.putExtra(WeiboConstance.WEIBO_EXTRA, mWeibo);
            startActivityForResult(intent, WeiboConstance.FLAG_OPEN_AUTH_REQUEST);
        }

        @Override
        public void onPostSuccess(String message) {
            heard.onPostSuccess(message);
        }

        @Override
        public void onPostFailure(String message) {
            heard.onPostFailure(message);
        }
    }

    /** What a listener heard, "ok:" or "fail:" and the message. */
    static class Heard implements WeiboAuthenticationListener, WeiboShareListener {
        /**
         * Synchronized because callbacks can arrive while TestApp.until keeps reading the size.
         */
        final List<String> messages = Collections.synchronizedList(new ArrayList<>());

        /**
         * Throws when nothing has been heard yet.
         */
        String last() {
            return messages.get(messages.size() - 1);
        }

        @Override
        public void onAuthenticationSuccess(String message) {
            messages.add("ok:" + message);
        }

        @Override
        public void onAuthenticationFailure(String message) {
            messages.add("fail:" + message);
        }

        @Override
        public void onPostSuccess(String message) {
            messages.add("ok:" + message);
        }

        @Override
        public void onPostFailure(String message) {
            messages.add("fail:" + message);
        }
    }

    /** The weibo a caller makes, with its app's keys. */
    static Weibo weibo(Activity activity, int type) {
        // appKey also becomes Kaixin's client_id. appSecret is the stub's RenRen secret, so RenRen
        // signatures match unless a test replaces it.
        Weibo weibo = AuthenticateFactory.createAuthenticator(activity, type);
        weibo.appId = "200001";
        weibo.appKey = "801000001";
        weibo.appSecret = WeiboApi.RENREN_APP_SECRET;
        weibo.spaceScope = "all";
        weibo.callBackUrl = CALLBACK;
        return weibo;
    }

    private SignInScreen openSignIn(int type) {
        Intent intent = new Intent(caller, SignInScreen.class);
        intent.putExtra(WeiboConstance.WEIBO_EXTRA, weibo(caller, type));
        // setup() takes the screen through create, start and resume, so initView or authenticate
        // has already run.
        return Robolectric.buildActivity(SignInScreen.class, intent).setup().get();
    }

    private ShareScreen openShare(int type) {
        Intent intent = new Intent(caller, ShareScreen.class).putExtra("type", type);
        return Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
    }

    private ShareScreen shareScreenWithToken(int type, String token) {
        // The token is live for 3600 s, and the assertion makes sure the screen showed instead of
        // asking for sign-in.
        Preferences.getInstance().save(WeiboConstance.WEIBO_TOKEN_PREFIX + type, token,
                System.currentTimeMillis() / 1000L + 3600);
        ShareScreen screen = openShare(type);
        assertTrue(screen.shown);
        return screen;
    }

    /** The web view starts loading a page, as after the weibo's redirect. */
    private static void redirect(SignInScreen screen, String url) {
        // Calls onPageStarted on the client the screen installed, so the screen handles the URL
        // without loading anything.
        WebViewClient client = shadowOf(screen.mWebView).getWebViewClient();
        client.onPageStarted(screen.mWebView, url, null);
    }

    private static Message message(String comment, String imageUrl, String filePath) {
        Message message = new Message();
        message.comment = comment;
        message.imageUrl = imageUrl;
        message.filePath = filePath;
        message.fromType = "特卖";
        message.url = "http://deal.example/1";
        return message;
    }

    private static void assertStatus(Map<String, String> status, String token, String text, String pic) {
        assertEquals(token, status.get("token"));
        assertEquals(text, status.get("text"));
        assertEquals(pic, status.get("pic"));
    }

    private static void assertStored(int type, String token, long expiresIn) {
        String key = WeiboConstance.WEIBO_TOKEN_PREFIX + type;
        assertEquals(token, Preferences.getInstance().get(key));
        // Allows 5 s of drift. For a 7200 s lifetime stored at second t, the check passes for any
        // stored value between t + 7195 and t + 7205 (roughly, as t is read again here).
        long expected = System.currentTimeMillis() / 1000L + expiresIn;
        long stored = expiry(key);
        assertTrue("expiry " + stored + ", expected about " + expected, Math.abs(stored - expected) <= 5);
    }

    private static long expiry(String key) {
        // Reads the expires column straight from the Preferences table by key k. Returns -1 when
        // the row is missing; passport tickets are stored with 0.
        Cursor cursor = DatabaseManager.getInstance().openDatabase(AppConfig.DEFAULT_DATABASE).getDb()
                .rawQuery("SELECT expires FROM " + Preferences.TABLE_NAME + " WHERE k = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static String sdkStore(String key) {
        // The "ANDROID_SDK" shared preferences the Tencent SDK writes to; returns null for a
        // missing key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ANDROID_SDK", Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
