/*
 * Drives the app's web screens under Robolectric against the stub server. Each test starts from
 * home through TestApp and moves by clicking real views. It then plays the page's side by calling
 * the bridge's callHandler by reflection, and the engine's side through the shadow WebView's
 * clients. Results are read back as the WebView's last loaded URL, the next started Intent,
 * toasts, dialogs, and the stub server's hit counts and last parameters. Asynchronous work is
 * awaited with TestApp.until and a condition, and TestApp.pass moves time on when a test shows
 * that nothing more happens. The step helpers at the bottom are shared by all tests; page,
 * navigate and openedOutside are the three ways a test talks to or observes a screen.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.alipay.android.app.pay.PayTask;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.auth.SessionCookie;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.db.TaoBaoCookieTable;
import com.garlavik.hongbao.db.TaoBaoSiteTable;
import com.garlavik.hongbao.thirdparty.HbShareDialog;
import com.garlavik.hongbao.wxapi.WXPayEntryActivity;
import com.garlavik.stub.StubServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The web screens: deal pages, shop page, my orders, paying from a page and the plain page. A page's part is
 * played by calling the bridge object the web view holds (callHandler, as the page's JavaScript does), and
 * the web engine's part by calling the screen's WebViewClient / WebChromeClient; the page hears back through
 * the "javascript:" URLs the screen loads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Account registered on the stub server in setUp; logIn types these into the login screen.
     */
    private static final String USER = "buyer01";
    private static final String PASSWORD = "secret1";
    /**
     * Path of the config endpoint; checkConfigCookieRulesApplyToTaobaoPages compares its hit count
     * to tell whether the rules were fetched again.
     */
    private static final String CHECK_CONFIG = "/api/checkconfig/v3";
    /**
     * Key under which the stub server serves the Taobao cookie rules; a test replaces its JSON
     * with setTip before the app reads it.
     */
    private static final String COOKIE_RULES = "tao800.shangcheng.checkconfig.a";

    @Before
    public void setUp() {
        TestApp.setUp();
        // 数据库在测试之间不关：像新装的应用一样，清掉上一个测试存下的淘宝 cookie 规则和站点
        TaoBaoCookieTable.getInstance().removeAll();
        TaoBaoSiteTable.getInstance().removeAll();
        // The account is registered afresh for every test, and each test that calls logIn depends
        // on it.
        StubServer.addUser(USER, PASSWORD);
    }

    @Test
    public void dealDetailOpensTheDealWithAppParamsAndCookie() {
        MainActivity main = TestApp.home();
        logIn(main);
        DealDetailWebViewActivity detail = homeDeal(main, 0);
        WebView page = detail.findViewById(R.id.deal_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The deal URL carries the app's query parameters in a fixed order, and the prefix check
        // stops at channelId= so that value is not pinned.
        assertTrue(url, url.startsWith("http://h5.shop.example/h5/shopdeal?id=10001&type=web&sjs=1&platform=android"
                + "&source=hongbao_app&version=1.0&channelId="));
        assertTrue(url, url.contains("&dealId=10001&cType=0&"));
        assertTrue(url, url.endsWith("&mId=" + PreferencesUtils.getString("invite_code")));
        // The passport session cookie must already be in the WebView's CookieManager for this URL;
        // passportCookie rebuilds the expected name=value from the stored CookieTable entry.
        assertEquals(passportCookie(), CookieManager.getInstance().getCookie(url));
        // 别的应用的链接交给外部应用，网页自己不再加载
        assertTrue(navigate(page, "weixin://dl/business"));
        assertEquals("weixin://dl/business", openedOutside());

        // 首页来的商品（cType 0）：页面的分享分享的是应用
        page(page, "openShareDialog", "{}", "");
        SendMessageToWX.Req share = shareToWeChat("微信好友");
        assertEquals("天天红包", share.message.title);
        assertEquals(Tao800API.getNetwork().APP_DOWNLOAD_URL + "?mId=" + PreferencesUtils.getString("invite_code"),
                ((WXWebpageObject) share.message.mediaObject).webpageUrl);

        // 收藏与取消收藏带着登录 cookie 发到服务端，成功时页面收到 "1"
        favorite(page, "to_favorite", "1");
        assertEquals("10001", StubServer.lastParams("/user/favorites").get("dealId"));
        favorite(page, "cancel_favorite", "1");
        // Cancelling goes to a path that holds the deal id, so it is checked by hit count rather
        // than by parameters.
        assertEquals(1, StubServer.hits("/user/favorites/10001"));

        // 第二个商品：收藏成功；服务端的会话失效后，取消收藏被拒，页面收到 "0"
        detail.finish();
        WebView second = homeDeal(main, 1).findViewById(R.id.deal_webview);
        favorite(second, "to_favorite", "1");
        assertEquals("10002", StubServer.lastParams("/user/favorites").get("dealId"));
        // Resetting drops the server's sessions while the app keeps its cookie; the hit count of 1
        // below shows the request was still sent and then refused.
        StubServer.reset();
        favorite(second, "cancel_favorite", "0");
        assertEquals(1, StubServer.hits("/user/favorites/10002"));
    }

    @Test
    public void taobaoDealAndItsShopOpenAndShare() {
        BrandGroupDealsActivity deals = openBrandDeals(TestApp.home());
        // Index 1 of the brand's deals is the Taobao deal 200101, which opens in the outside-deal
        // screen rather than the detail screen.
        DealWebViewActivity deal = tapDeal(deals, 1, DealWebViewActivity.class);
        WebView page = deal.findViewById(R.id.tuangou_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // Outside deals load through the out.garlavik.com address, and their URL carries cType 6.
        assertTrue(url, url.startsWith("http://out.garlavik.com/m/deal/200101?type=web&"));
        assertTrue(url, url.contains("&dealId=200101&cType=6&"));

        // 更多 → 进入店铺：店铺页打开店铺地址，分享店铺
        deal.findViewById(R.id.more).performClick();
        assertTrue(deal.findViewById(R.id.entering_shop).isShown());
        deal.findViewById(R.id.entering_shop).performClick();
        ShopDetailWebViewActivity shop = TestApp.next(ShopDetailWebViewActivity.class);
        assertEquals("http://m.shop.example/shop/1",
                shadowOf((WebView) shop.findViewById(R.id.wv_shop)).getLastLoadedUrl());
        shop.findViewById(R.id.share).performClick();
        SendMessageToWX.Req share = shareToWeChat("微信朋友圈");
        assertEquals("木棉良品旗舰店", share.message.description);
        assertEquals("http://m.shop.example/shop/1?mId=", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        // Choosing the 朋友圈 button sends the request to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);

        // 商城商品（cType 6）的页面：分享分享的是商品
        DealDetailWebViewActivity mall = tapDeal(deals, 0, DealDetailWebViewActivity.class);
        page(mall.findViewById(R.id.deal_webview), "openShareDialog", "{}", "");
        share = shareToWeChat("微信好友");
        assertTrue(share.message.description.startsWith("木棉良品"));
        assertEquals("http://m.shop.example/deal/200100?share=1&mId=",
                ((WXWebpageObject) share.message.mediaObject).webpageUrl);
    }

    @Test
    public void siteRulesKeepTaobaoInTheApp() {
        BrandGroupDealsActivity deals = openBrandDeals(TestApp.home());
        DealWebViewActivity deal = tapDeal(deals, 1, DealWebViewActivity.class);
        WebView page = deal.findViewById(R.id.tuangou_webview);

        // 第一次跳转时还没有站点：照常交给外部应用，同时在后台取站点
        navigate(page, "taobao://item.taobao.com/item.htm?id=200101");
        assertEquals("taobao://item.taobao.com/item.htm?id=200101", openedOutside());
        // site_save_time is written once the site list is stored, so waiting on it means the rules
        // are in place for the next navigate.
        TestApp.until(() -> !PreferencesUtils.getString("site_save_time").isEmpty());

        // 站点列出的 scheme 不再交出去，别的照旧
        assertTrue(navigate(page, "taobao://item.taobao.com/item.htm?id=200101"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        navigate(page, "weixin://dl/business");
        assertEquals("weixin://dl/business", openedOutside());
        // 淘宝客户端的下载地址：不加载，改为显示提示页
        assertTrue(navigate(page, "http://m.taobao.com/download/taobao_android.apk"));
        String tip = shadowOf(page).getLastLoadedUrl();
        assertTrue(tip, tip.startsWith("http://m.deals.example/hd/tbtx?taobaoState="));
        assertTrue(tip, tip.contains("&dealId=200101&cType=6&"));

        // 加载进度每变一次都注入站点的脚本；脚本通过桥说这是淘宝登录页，显示登录提示，点叉关掉
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        // The injected script is loaded as a javascript: URL, so it becomes the WebView's last
        // loaded URL.
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("showTaoBaoLoginTip"));
        // The bridge call carries "true" as its JSON argument; this is how the page reports that
        // it is on the login page.
        page(page, "showTaoBaoLoginTip", "true", "");
        assertTrue(deal.findViewById(R.id.rl_taobao_login_tip).isShown());
        deal.findViewById(R.id.iv_close_login_tip).performClick();
        assertFalse(deal.findViewById(R.id.rl_taobao_login_tip).isShown());
    }

    @Test
    public void checkConfigCookieRulesApplyToTaobaoPages() {
        // The rules turn cookie clearing on, set comparison mode "1", and list one blacklisted URL
        // and one blacklisted cookie. They are set before home starts so the startup checkconfig
        // returns them.
        StubServer.setTip(COOKIE_RULES, "{\"cookie_cet\":true,\"zhe800_h5_pj\":\"1\",\"url_blacklist\":"
                + "[\"http://login.m.taobao.com\"],\"cookie_blacklist\":[{\"domain\":\"login.m.taobao.com\","
                + "\"cookie_name\":\"_tb_token_\"}]}");
        MainActivity main = TestApp.home();
        // 启动时的 checkconfig 已把规则存下
        TestApp.until(() -> !PreferencesUtils.getString("taobao_cookie_time").isEmpty());
        BrandGroupDealsActivity deals = openBrandDeals(main);

        // 黑名单里的域名有 cookie：网页的 cookie 全部清掉，再打开页面
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("http://login.m.taobao.com/", "_tb_token_=t1");
        cookies.setCookie("http://h5.m.taobao.com/", "cna=c1");
        // Hit count taken before the deal opens, to show that an open within 24 hours fetches no
        // new rules.
        int fetched = StubServer.hits(CHECK_CONFIG);
        DealWebViewActivity deal = tapDeal(deals, 1, DealWebViewActivity.class);
        // Both cookies are gone, including the one on a domain outside the blacklist: one
        // blacklisted cookie makes the screen clear every WebView cookie.
        assertNull(cookies.getCookie("http://login.m.taobao.com/"));
        assertNull(cookies.getCookie("http://h5.m.taobao.com/"));
        String url = shadowOf((WebView) deal.findViewById(R.id.tuangou_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://out.garlavik.com/"));
        // Gives any background refetch time to reach the server before the count is compared.
        TestApp.pass(500);
        assertEquals(fetched, StubServer.hits(CHECK_CONFIG));

        // 规则改为 H5 比价（"2"）且已过 24 小时：这次照旧打开并重新取规则，下一次起跳转链接交给浏览器，页面关闭
        StubServer.setTip(COOKIE_RULES, "{\"cookie_cet\":false,\"zhe800_h5_pj\":\"2\"}");
        // 25 hours back is past the 24-hour limit, so the next deal open refetches the rules.
        String stale = String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L);
        PreferencesUtils.putString("taobao_cookie_time", stale);
        DealWebViewActivity again = tapDeal(deals, 1, DealWebViewActivity.class);
        // The open that starts the refetch still runs under the old rules, so the screen stays
        // open.
        assertFalse(again.isFinishing());
        TestApp.until(() -> !stale.equals(PreferencesUtils.getString("taobao_cookie_time")));
        assertEquals(fetched + 1, StubServer.hits(CHECK_CONFIG));
        // Now under mode "2", the deal screen hands its URL to the browser and finishes itself.
        DealWebViewActivity third = tapDeal(deals, 1, DealWebViewActivity.class);
        assertTrue(third.isFinishing());
        // The browser receives the same redirect URL that the first screen loaded.
        assertEquals(url, openedOutside());
    }

    @Test
    public void myOrdersPageChoosesAnAddress() {
        MainActivity main = TestApp.home();
        logIn(main);
        // Two addresses are added through the API so the chooser lists both; first is the page's
        // current address and second is the one to pick.
        String first = seedAddress("张三");
        String second = seedAddress("李四");
        DealCommonWebViewActivity orders = openMyOrders(main);
        WebView page = orders.findViewById(R.id.deal_webview);
        String url = Tao800API.getNetwork().USER_ORDER_WEB_URL;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(passportCookie(), CookieManager.getInstance().getCookie(url));

        // 页面要选收货地址：打开选择地址（带着页面当前的地址 id）；选好后页面带着所选地址的 id 重新加载
        String confirm = "http://h5.shop.example/orders/h5_tt/confirm?deal_id=10001";
        // The page passes the URL to reload and its current address id; the screen forwards that
        // id to the chooser in the address_id extra.
        page(page, "set_useraddress", "{\"reload_url\":\"" + confirm + "\",\"address_id\":\"" + first + "\"}", "");
        ShopAddressListActivity choose = TestApp.next(ShopAddressListActivity.class);
        assertEquals(first, choose.getIntent().getStringExtra("address_id"));
        GridView grid = (GridView) TestApp.find(choose.getWindow().getDecorView(), GridView.class);
        // The chooser's list loads asynchronously, so the test waits until the second address
        // appears before looking up its position.
        TestApp.until(() -> addressPosition(grid, second) >= 0);
        int position = addressPosition(grid, second);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // returnTo delivers the chooser's result to the orders screen, and that result is what
        // makes the page reload.
        TestApp.returnTo(orders, choose);
        // The chosen id is appended to reload_url as &address_id=, after the query reload_url
        // already has.
        assertEquals(confirm + "&address_id=" + second, shadowOf(page).getLastLoadedUrl());

        // 没选就返回：仍按原来的地址重新加载
        page(page, "set_useraddress", "{\"reload_url\":\"" + confirm + "\",\"address_id\":\"" + second + "\"}", "");
        choose = TestApp.next(ShopAddressListActivity.class);
        choose.onBackPressed();
        TestApp.returnTo(orders, choose);
        assertEquals(confirm + "&address_id=" + second, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageAskingForLoginOpensLoginThenThePageItWants() {
        MainActivity main = TestApp.home();
        DealDetailWebViewActivity detail = homeDeal(main, 0);
        WebView page = detail.findViewById(R.id.deal_webview);
        String buy = "http://h5.shop.example/orders/h5_tt/confirm?deal_id=10001";
        // isreload with a target url: when logged out, the screen starts login for a result and
        // opens the url afterwards.
        page(page, "login", "{\"isreload\":\"true\",\"url\":\"" + buy + "\"}", "");
        UserLoginActivity login = TestApp.next(UserLoginActivity.class);
        // Login was started with GO_TO_ORDER_DETAIL, the request code under which its result comes
        // back to the detail screen.
        assertEquals(DealDetailWebViewActivity.GO_TO_ORDER_DETAIL,
                shadowOf(detail).getNextStartedActivityForResult().requestCode);
        TestApp.type(login, R.id.edit_usename, USER);
        TestApp.type(login, R.id.edit_passwrod, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        TestApp.until(login::isFinishing);
        // Handing login's result to the detail screen is what makes it open the order page next.
        TestApp.returnTo(detail, login);

        // 登录后打开页面要的地址，带着登录 cookie
        DealCommonWebViewActivity order = TestApp.next(DealCommonWebViewActivity.class);
        WebView orderPage = order.findViewById(R.id.deal_webview);
        assertEquals(buy, shadowOf(orderPage).getLastLoadedUrl());
        assertEquals(passportCookie(), CookieManager.getInstance().getCookie(buy));
        // 已登录时直接打开
        page(page, "login", "{\"isreload\":\"true\",\"url\":\"" + buy + "\"}", "");
        // Now logged in, the same call starts the order screen at once, with the URL in the
        // webview_url extra.
        assertEquals(buy, TestApp.next(DealCommonWebViewActivity.class).getIntent().getStringExtra("webview_url"));
        // 订单页不接 login
        page(orderPage, "login", "{\"isreload\":\"true\",\"url\":\"" + buy + "\"}", "");
        // A null next activity shows that the order screen's bridge does nothing for login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payFromThePageWithAlipayAndWeChat() throws Exception {
        MainActivity main = TestApp.home();
        logIn(main);
        DealCommonWebViewActivity orders = openMyOrders(main);
        WebView page = orders.findViewById(R.id.deal_webview);
        // A new RSA key pair: its public half goes into the pay info as pub_key and its private
        // half signs the payment result, so the screen's signature check can pass.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String aliInfo = "{\"successful\":\"1\",\"pub_key\":\"" + base64(keys.getPublic().getEncoded()) + "\","
                + "\"payment_info\":{\"partner\":\"2088000000000001\",\"seller\":\"pay@shop.example\","
                + "\"out_trade_no\":\"T1001\",\"subject\":\"纯棉T恤\",\"body\":\"纯棉T恤\",\"total_fee\":\"9.90\","
                + "\"notify_url\":\"http://buy.shop.example/pay/notify\",\"sign\":\"c2lnbg==\",\"sign_type\":\"RSA\"}}";

        // 支付宝替身答“用户取消”
        page(page, "ali_pay", aliInfo, "onAliPay");
        // The callback name given to the bridge becomes the function in the javascript: URL, and
        // the status is passed as a JSON string argument.
        TestApp.until(() -> "javascript: onAliPay('{\"status\":\"fail\"}')".equals(shadowOf(page).getLastLoadedUrl()));
        // 支付信息本身不成功：也是失败
        page(page, "ali_pay", "{\"successful\":\"0\",\"error_msg\":\"订单已关闭\"}", "onAliPay2");
        TestApp.until(() -> "javascript: onAliPay2('{\"status\":\"fail\"}')".equals(shadowOf(page).getLastLoadedUrl()));
        // 付成功且签名对得上：页面得知已支付
        String result = "partner=\"2088000000000001\"&out_trade_no=\"T1001\"&total_fee=\"9.90\"&success=\"true\"";
        PayTask.answerNext("9000", "支付成功", result + "&sign_type=\"RSA\"&sign=\"" + sign(keys, result) + "\"");
        page(page, "ali_pay", aliInfo, "onAliPay");
        TestApp.until(() -> "javascript: onAliPay('{\"status\":\"success\"}')".equals(shadowOf(page).getLastLoadedUrl()));

        // 没装微信：提示安装，不发请求
        int sent = WXAPIFactory.SENT_REQS.size();
        String wxInfo = "{\"successful\":1,\"payment_info\":{\"partnerid\":\"1900000109\",\"prepayid\":\"wx1001\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1400000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}}";
        // WeChat's package is not yet in Robolectric's package manager, so the screen shows a
        // toast instead of sending.
        page(page, "weixin_pay", wxInfo, "onWxPay");
        assertEquals("请安装微信后进行支付", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, WXAPIFactory.SENT_REQS.size());
        // 装了微信：请求交给微信，微信替身经支付结果页答“用户取消”
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the com.tencent.mm package makes the install check pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        page(page, "weixin_pay", wxInfo, "onWxPay");
        // The prepayid from payment_info is carried into the PayReq that is sent.
        assertEquals("wx1001", ((PayReq) WXAPIFactory.SENT_REQS.get(sent)).prepayId);
        // The pay result arrives through WXPayEntryActivity, which passes it on to the page.
        TestApp.next(WXPayEntryActivity.class);
        TestApp.until(() -> "javascript: onWxPay('{\"status\":\"fail\"}')".equals(shadowOf(page).getLastLoadedUrl()));
        // Queues an ERR_OK answer so the next pay request reports success.
        WXAPIFactory.answerNextPay(BaseResp.ErrCode.ERR_OK);
        page(page, "weixin_pay", wxInfo, "onWxPay");
        // The entry screen finishes itself once it has passed the result on.
        assertTrue(TestApp.next(WXPayEntryActivity.class).isFinishing());
        TestApp.until(() -> "javascript: onWxPay('{\"status\":\"success\"}')".equals(shadowOf(page).getLastLoadedUrl()));

        // 付过款后页面再开新页：先关掉所有商城网页
        page(page, "loadpage", "{\"url\":\"http://h5.shop.example/orders/h5_tt/detail?order=T1001\"}", "");
        assertTrue(orders.isFinishing());
        assertEquals("http://h5.shop.example/orders/h5_tt/detail?order=T1001",
                TestApp.next(DealCommonWebViewActivity.class).getIntent().getStringExtra("webview_url"));
    }

    @Test
    public void registrationAgreementShowsAsAPlainPage() {
        MainActivity main = TestApp.home();
        main.findViewById(R.id.menu_login).performClick();
        UserLoginActivity login = TestApp.next(UserLoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        UserRegisterActivity register = TestApp.next(UserRegisterActivity.class);
        register.findViewById(R.id.tv_registration_agreement).performClick();
        CommonWebViewActivity agreement = TestApp.next(CommonWebViewActivity.class);
        WebView page = agreement.findViewById(R.id.common_webview);
        // The agreement URL comes from a string resource and is loaded unchanged.
        assertEquals(register.getString(R.string.regist_protocol), shadowOf(page).getLastLoadedUrl());
        // 网页的桥只通到页面的 callHandler，不是页面（Activity）本身
        assertFalse(shadowOf(page).getJavascriptInterface("WebViewJavascriptBridge") instanceof Activity);

        // 返回先退网页的历史，退到底才关页面
        shadowOf(page).pushEntryToHistory(register.getString(R.string.regist_protocol));
        // Two history entries give the WebView one step back: the first Back uses it, and the
        // second finds none and finishes the screen.
        shadowOf(page).pushEntryToHistory(register.getString(R.string.regist_protocol) + "#privacy");
        agreement.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(agreement.isFinishing());
        agreement.onBackPressed();
        assertTrue(agreement.isFinishing());
    }

    // ---- 步骤 ----

    /** Logs in from the side menu's login entry and hands the result back to home. */
    private static void logIn(MainActivity main) {
        main.findViewById(R.id.menu_login).performClick();
        UserLoginActivity login = TestApp.next(UserLoginActivity.class);
        TestApp.type(login, R.id.edit_usename, USER);
        TestApp.type(login, R.id.edit_passwrod, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously after the server answers; returnTo then hands its result
        // to home.
        TestApp.until(login::isFinishing);
        TestApp.returnTo(main, login);
        assertTrue(Session2.isLogin());
    }

    private static DealDetailWebViewActivity homeDeal(MainActivity main, int index) {
        HeaderGridView grid = ((PullToRefreshHeaderGridView_3) main.findViewById(R.id.pull_header_grid_view))
                .getRefreshableView();
        // 头部占一整行（两格），商品从第 2 格起
        int cell = 2 + index;
        // Waits until there are enough cells and a non-null item sits at that cell, so the click
        // lands on a loaded deal.
        TestApp.until(() -> grid.getAdapter().getCount() > cell && grid.getAdapter().getItem(cell) != null);
        // getChildAt indexes the visible children, so the first visible position is subtracted;
        // cell 2 with first visible 0 is child 2.
        grid.performItemClick(grid.getChildAt(cell - grid.getFirstVisiblePosition()), cell, cell);
        return TestApp.next(DealDetailWebViewActivity.class);
    }

    private static DealCommonWebViewActivity openMyOrders(MainActivity main) {
        // My Orders is a side-menu entry that opens the shared common web screen.
        main.findViewById(R.id.menu_my_dingdan).performClick();
        return TestApp.next(DealCommonWebViewActivity.class);
    }

    /** Home's title → brand sale → the first brand's deals (200100 a mall deal, 200101 a Taobao deal). */
    private static BrandGroupDealsActivity openBrandDeals(MainActivity main) {
        main.findViewById(R.id.right_lin).performClick();
        BrandGroupActivity brand = TestApp.next(BrandGroupActivity.class);
        ViewPager pager = brand.findViewById(R.id.pager);
        View groups = ((BrandGroupActivity.IntegralPageAdapter) pager.getAdapter()).getItem(0).getView();
        AutoLoadView all = TestApp.find(groups, AutoLoadView.class);
        // The brand groups load asynchronously; the grid has no children to click until data
        // arrives.
        TestApp.until(() -> all.getAllData().size() > 0);
        TestApp.find(all, GridView.class).getChildAt(1).findViewById(R.id.rlayout_center_clickview).performClick();
        BrandGroupDealsActivity deals = TestApp.next(BrandGroupDealsActivity.class);
        AutoLoadView list = TestApp.find(deals.findViewById(R.id.main_lin), AutoLoadView.class);
        // The brand's deals load asynchronously, and tapDeal needs them present.
        TestApp.until(() -> list.getAllData().size() > 0);
        return deals;
    }

    /** Taps the brand's deal at that index (the header row takes grid cells 0 and 1). */
    private static <T extends Activity> T tapDeal(BrandGroupDealsActivity deals, int index, Class<T> screen) {
        GridView grid = TestApp.find(deals.findViewById(R.id.main_lin), GridView.class);
        // Cells 2 and 3 are deals 0 and 1; the child index is not offset by the first visible
        // position because this grid is not scrolled.
        grid.performItemClick(grid.getChildAt(2 + index), 2 + index, 0);
        return TestApp.next(screen);
    }

    /** The page calls the screen through the bridge object its web view holds, by name, as its JavaScript does. */
    /** The page asks to (un)favourite its deal and hears back whether the server took it. */
    private static void favorite(WebView page, String cmd, String heard) {
        // The command name is also the callback, so the page hears back through to_favorite(...)
        // or cancel_favorite(...).
        page(page, "favorite", "{\"cmd\":\"" + cmd + "\"}", cmd);
        // Waits for the exact URL the screen loads, for example javascript: to_favorite('1').
        TestApp.until(() -> ("javascript: " + cmd + "('" + heard + "')").equals(shadowOf(page).getLastLoadedUrl()));
    }

    private static void page(WebView view, String method, String json, String callback) {
        // The bridge is looked up under the name the page's JavaScript uses, and callHandler is
        // found by reflection on its runtime class.
        Object bridge = shadowOf(view).getJavascriptInterface("WebViewJavascriptBridge");
        try {
            bridge.getClass().getMethod("callHandler", String.class, String.class, String.class)
                    .invoke(bridge, method, json, callback);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including a missing callHandler, fails the test.
            throw new AssertionError(e);
        }
    }

    /** The web engine asks the screen whether it takes over a link the page opens. */
    @SuppressWarnings("deprecation")
    private static boolean navigate(WebView view, String url) {
        // Uses the String overload of shouldOverrideUrlLoading, hence the deprecation suppression.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The address of the next page handed to another app (ACTION_VIEW). */
    private static String openedOutside() {
        // Robolectric removes the Intent it returns, so each call checks a different launch.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** Taps a target in the share dialog and waits until the request reaches WeChat. */
    private static SendMessageToWX.Req shareToWeChat(String target) {
        HbShareDialog share = (HbShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        int sent = WXAPIFactory.SENT_REQS.size();
        // Share targets are matched by button text among the dialog's touchable views.
        for (View b : share.findViewById(android.R.id.content).getTouchables()) {
            if (b instanceof Button && target.equals(((Button) b).getText().toString())) {
                b.performClick();
            }
        }
        // The share request is sent asynchronously, so the test waits for the list to grow past
        // its earlier size.
        TestApp.until(() -> WXAPIFactory.SENT_REQS.size() > sent);
        // The new request sits at the index equal to the old size.
        return (SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(sent);
    }

    /** Adds an address for the logged-in user through the buy API; returns its id. */
    private static String seedAddress(String receiver) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Needs a logged-in session; the user id and access token identify who owns the new
        // address.
        params.put("user_id", Session2.getLoginUser().getId());
        params.put("access_token", Session2.getLoginUser().getAccessToken());
        // Flat key/value pairs, folded into params two at a time by the loop below.
        String[] pairs = {"receiver_name", receiver, "mobile", "13800001111", "post_code", "100010",
                "province_id", "110000", "province_name", "北京市", "city_id", "110100", "city_name", "北京市",
                "county_id", "110101", "county_name", "东城区", "address", "东四大街1号"};
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpRequester requester = new HttpRequester();
        requester.setParams(params);
        try {
            // postSync returns the response body, and its data field is the new address id.
            return new JSONObject(NetworkService.getInstance().postSync(Tao800API.getNetwork().ADD_NEW_ADDRESS,
                    requester)).getString("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The session cookie the passport set at login, as a page on the shop's domain gets it. */
    private static String passportCookie() {
        SessionCookie cookie = CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN);
        // The stored value may carry attributes after a ';', so only the part before the first ';'
        // is used, giving name=value as CookieManager returns it.
        return cookie.getName() + "=" + cookie.getValue().split(";")[0];
    }

    /**
     * Returns -1 until the list holds the address; myOrdersPageChoosesAnAddress waits on that.
     */
    private static int addressPosition(AdapterView<?> grid, String id) {
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            Object item = grid.getAdapter().getItem(p);
            if (item instanceof AddressInfo_3 && id.equals(((AddressInfo_3) item).id)) {
                return p;
            }
        }
        return -1;
    }

    /** Alipay's RSA signature (SHA1withRSA, Base64) over the result's content. */
    private static String sign(KeyPair keys, String content) throws Exception {
        // SHA1withRSA over the UTF-8 bytes of the content, the form the pay check accepts.
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(keys.getPrivate());
        signature.update(content.getBytes("utf-8"));
        return base64(signature.sign());
    }

    private static String base64(byte[] bytes) {
        // Standard Base64 with padding and no line breaks.
        return Base64.getEncoder().encodeToString(bytes);
    }
}
