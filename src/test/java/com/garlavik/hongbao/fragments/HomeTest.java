/*
 * Exercises the home screen under Robolectric with the stub server. It covers the paged deal grid
 * below the prize header, pull-to-refresh, and retries when the server or network is down. It also
 * covers the remaining-shake count and prize labels, the side menu with its login gate, a content
 * fragment detached and attached again, and the double-Back exit. Each test resets through
 * TestApp.setUp, builds home with TestApp.home, and drives it with clicks, swipes and Back
 * presses. Asynchronous loads are awaited with TestApp.until, and TestApp.pass moves the clock.
 * The helpers below find the grid, pull it down and look for shown text.
 */
package com.garlavik.hongbao.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.activities.BrandGroupActivity;
import com.garlavik.hongbao.activities.DealCommonWebViewActivity;
import com.garlavik.hongbao.activities.DealDetailWebViewActivity;
import com.garlavik.hongbao.activities.FeedBackActivity;
import com.garlavik.hongbao.activities.MainActivity;
import com.garlavik.hongbao.activities.OptionsActivity;
import com.garlavik.hongbao.activities.UserAddressListActivity;
import com.garlavik.hongbao.activities.UserHongBaoActivity;
import com.garlavik.hongbao.activities.UserLoginActivity;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Home: the deal grid under the prize header, the title bar, the side menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Phone number used as the username for TestApp.register and shown as the menu's user name.
     */
    private static final String PHONE = "13900002222";
    private static final String PASSWORD = "secret2";

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void dealGridPagesUnderThePrizeHeaderAndPullingReloads() {
        MainActivity main = TestApp.home();
        HeaderGridView grid = grid(main);
        // A page holds 20 deals, and the first page starts at deal 10001.
        TestApp.until(() -> TestApp.deals(grid).size() == 20);
        assertEquals("10001", TestApp.deals(grid).get(0).id);
        // The header, which holds the phone view, is at adapter position 0.
        assertEquals(0, grid.getPositionForView(main.findViewById(R.id.phone)));

        // Scrolling to the end loads the next page: 20, then 40, then the last 5 make 45.
        TestApp.scrollToEnd(main.findViewById(R.id.pull_header_grid_view));
        TestApp.until(() -> TestApp.deals(grid).size() == 40);
        TestApp.scrollToEnd(main.findViewById(R.id.pull_header_grid_view));
        TestApp.until(() -> TestApp.deals(grid).size() == 45);
        assertEquals("10045", TestApp.deals(grid).get(44).id);
        // 没有下一页：滑到底只见"已全部加载"，不再加载
        TestApp.scrollToEnd(main.findViewById(R.id.pull_header_grid_view));
        TestApp.pass(1000);
        assertEquals(45, TestApp.deals(grid).size());
        assertTrue(isShown(main, main.getString(R.string.list_end)));
        assertFalse(isShown(main, main.getString(R.string.list_loading)));

        // 下拉从第一页重新加载，翻页重新开始
        StubServer.setDealCount(30);
        pullDown(main);
        TestApp.until(() -> TestApp.deals(grid).size() == 20);
        assertTrue(isShown(main, "刷新成功"));
        // Two seconds gives the success message time to go away.
        TestApp.pass(2000);
        assertFalse(isShown(main, "刷新成功"));
        TestApp.scrollToEnd(main.findViewById(R.id.pull_header_grid_view));
        TestApp.until(() -> TestApp.deals(grid).size() == 30);
        assertEquals("10030", TestApp.deals(grid).get(29).id);
    }

    @Test
    public void failedLoadIsRetriedByPullingDown() {
        StubServer.stop();
        MainActivity main = TestApp.home();
        HeaderGridView grid = grid(main);
        // Moves the clock so the failed first requests can finish before the empty grid is
        // checked.
        TestApp.pass(3000);
        assertTrue(TestApp.deals(grid).isEmpty());
        // 首页不用整屏的 WarnView：头部仍可见可点；没取到次数时显示"已用光"
        assertTrue(main.findViewById(R.id.phone).isShown());
        assertTrue(main.findViewById(R.id.count_out).isShown());

        // 没有网络时下拉只提示
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes the pull report no network instead of requesting.
        shadowOf(cm).setActiveNetworkInfo(null);
        pullDown(main);
        TestApp.pass(1000);
        assertEquals(main.getString(R.string.app_has_no_net_error),
                TestApp.text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message));
        assertTrue(TestApp.deals(grid).isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        // Network and server are back, so the next pull loads both the deals and the count of 3.
        shadowOf(cm).setActiveNetworkInfo(network);
        StubServer.start();
        pullDown(main);
        TestApp.until(() -> TestApp.deals(grid).size() == 20 && "3".equals(TestApp.text(main, R.id.remain_count)));
        assertTrue(main.findViewById(R.id.remain_count).isShown());
        assertFalse(main.findViewById(R.id.count_out).isShown());
    }

    @Test
    public void tappingADealOpensItsDetail() {
        MainActivity main = TestApp.home();
        HeaderGridView grid = grid(main);
        TestApp.until(() -> TestApp.deals(grid).size() == 20);
        // 头部占一整行（两格），第一个商品在第 2 格
        grid.performItemClick(grid.getChildAt(2 - grid.getFirstVisiblePosition()), 2, 2);
        DealDetailWebViewActivity detail = TestApp.next(DealDetailWebViewActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.deal_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://h5.shop.example/h5/shopdeal?id=10001&"));
        assertTrue(url, url.contains("dealId=10001&cType=0"));
    }

    @Test
    public void headerShowsRemainingShakesPrizesAndTheUsersTotal() {
        // Five daily chances; the shake below, from another device, uses one and leaves 4.
        StubServer.setDailyChances(5);
        TestApp.register(PHONE, PASSWORD);
        // 这个账号在别的手机上摇到过 10 元，用掉了今天的一次机会
        StubServer.setNextPrize(10);
        HttpRequester requester = new HttpRequester();
        // The session cookie saved at registration identifies the account for the raw shake
        // request.
        requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
        String[] shaken = new String[1];
        NetworkService.getInstance().get(Tao800API.getNetwork().USER_SHAKE_LOGIN_URL + "?deviceid=other",
                (status, body) -> shaken[0] = body, requester);
        // Waiting on the body makes sure the shake was recorded before home asks for the count.
        TestApp.until(() -> shaken[0] != null);

        MainActivity main = TestApp.home();
        // While logged in, havemoney shows the 10 that was won and remain_count shows the
        // account's 4.
        TestApp.until(() -> "10".equals(TestApp.text(main, R.id.havemoney)) && "4".equals(TestApp.text(main, R.id.remain_count)));
        assertTrue(main.findViewById(R.id.havemoney).isShown());
        // The labels of the four prize tiers, read in order and joined.
        assertEquals("1元2元5元10元", TestApp.text(main, R.id.one_yuan) + TestApp.text(main, R.id.two_yuan)
                + TestApp.text(main, R.id.three_yuan) + TestApp.text(main, R.id.four_yuan));

        // 退出后：不显示累计金额，次数按这台设备算
        TestApp.openMenu(main);
        main.findViewById(R.id.menu_logout).performClick();
        TestApp.until(() -> "5".equals(TestApp.text(main, R.id.remain_count)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.havemoney).getVisibility());
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        TestApp.register(PHONE, PASSWORD);
        MainActivity main = TestApp.home();
        TestApp.openMenu(main);
        // Registering left the user logged in, so the menu shows the phone number.
        assertEquals(PHONE, TestApp.text(main, R.id.menu_user_name));
        main.findViewById(R.id.menu_logout).performClick();
        TestApp.until(() -> main.findViewById(R.id.menu_login).isShown());
        assertFalse(main.findViewById(R.id.menu_user_name).isShown());

        main.findViewById(R.id.menu_login).performClick();
        TestApp.next(UserLoginActivity.class);
        main.findViewById(R.id.menu_my_fankui).performClick();
        TestApp.next(FeedBackActivity.class);
        main.findViewById(R.id.menu_guanyu).performClick();
        TestApp.next(OptionsActivity.class);
        View update = main.findViewById(R.id.menu_gengxin);
        update.performClick();
        assertEquals("正在检测新版本", ShadowToast.getTextOfLatestToast());
        // The update entry cannot be clicked while a check runs, and it stays so for a time
        // afterwards.
        assertFalse(update.isClickable());
        TestApp.until(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Five seconds pass before the entry can be clicked again.
        TestApp.pass(5000);
        assertTrue(update.isClickable());

        // 要登录的三项：未登录时先登录，登录后打开；已登录时直接打开
        int[] entries = {R.id.menu_my_hongbao, R.id.menu_my_dingdan, R.id.menu_my_dizhi};
        Class<?>[] screens = {UserHongBaoActivity.class, DealCommonWebViewActivity.class, UserAddressListActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // TestApp.logIn completes the login screen that this click opened, and the guarded
            // screen then starts.
            TestApp.logIn(main, PHONE, PASSWORD);
            Activity screen = TestApp.next(screens[i].asSubclass(Activity.class));
            assertEquals(PHONE, TestApp.text(main, R.id.menu_user_name));
            main.findViewById(entries[i]).performClick();
            // Second click while logged in: the screen starts directly, checked through the next
            // Intent's class name.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            // Index 1 is My Orders, whose common web screen receives the order page URL.
            if (i == 1) {
                assertEquals(Tao800API.getNetwork().USER_ORDER_WEB_URL, screen.getIntent().getStringExtra("webview_url"));
            }
            // Logging out means the next entry also starts logged out.
            main.findViewById(R.id.menu_logout).performClick();
            TestApp.until(() -> main.findViewById(R.id.menu_login).isShown());
        }
    }

    @Test
    public void contentMadeAgainKeepsItsTitleAndHeader() {
        MainActivity main = TestApp.home();
        TestApp.until(() -> "3".equals(TestApp.text(main, R.id.remain_count)));
        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching destroys the content fragment's view; attaching it again builds a new one.
        main.getSupportFragmentManager().beginTransaction().detach(content).commit();
        // pass(0) runs the pending work so the detach finishes before the chance count is changed.
        TestApp.pass(0);
        // 视图重建：新的头部显示新取的次数，标题栏还在
        StubServer.setDailyChances(5);
        main.getSupportFragmentManager().beginTransaction().attach(content).commit();
        TestApp.until(() -> "5".equals(TestApp.text(main, R.id.remain_count)));
        assertTrue(main.findViewById(R.id.remain_count).isShown());
        // The title bar still opens brand sale after the rebuild.
        main.findViewById(R.id.right_lin).performClick();
        TestApp.next(BrandGroupActivity.class);
    }

    @Test
    public void titleOpensBrandSale() {
        MainActivity main = TestApp.home();
        main.findViewById(R.id.right_lin).performClick();
        TestApp.next(BrandGroupActivity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = TestApp.home();
        main.onBackPressed();
        assertEquals("再按一次就退出天天红包", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 超过 2 秒的第二次只是再提示一次
        TestApp.pass(2100);
        // Cleared so the next check sees a toast from this press only.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次就退出天天红包", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 1500 ms is inside the window that the previous press started, so this Back finishes
        // home.
        TestApp.pass(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- 帮手 ----

    private static HeaderGridView grid(MainActivity main) {
        return ((PullToRefreshHeaderGridView_3) main.findViewById(R.id.pull_header_grid_view)).getRefreshableView();
    }

    /** Swipes down until the grid is at its top, then pulls it down once more. */
    private static void pullDown(MainActivity main) {
        HeaderGridView grid = grid(main);
        View pull = main.findViewById(R.id.pull_header_grid_view);
        // Swipes from 20% to 80% of the height until position 0 is first and its top is not above
        // the grid.
        while (grid.getFirstVisiblePosition() > 0 || grid.getChildAt(0).getTop() < 0) {
            TestApp.swipe(pull, pull.getHeight() * 0.2f, pull.getHeight() * 0.8f);
        }
        // A pull from near the top to 90% of the height, made once the grid is at its top.
        TestApp.swipe(pull, 10, pull.getHeight() * 0.9f);
    }

    /** Whether a view showing this text is on screen in home's content. */
    private static boolean isShown(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only home's content frame, matching views by their text.
        main.findViewById(R.id.content_frame).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Only shown views count, since hidden views keep their text.
            if (v.isShown()) {
                return true;
            }
        }
        return false;
    }

    private static Intent nextStarted() {
        // Robolectric removes the Intent it returns, so every call sees the next launch.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
