/*
 * Checks the my-red-packets list, reached from home's side menu after logging in, and the
 * winning-record screen opened from its title bar. Packets come from real shakes, and StubServer
 * is then told to mark them used or to age them. The warn helpers read WarnView's full-screen
 * status layer by child position: child 0 is the layer, child 1 its text and child 2 its retry
 * button. Network loss is set on the shadow ConnectivityManager, and StubServer is stopped to make
 * loads fail.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.views.ShakeDialog;
import com.garlavik.hongbao.views.WarnView;
import com.garlavik.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** My red packets (from the side menu, after logging in) and, from there, the winning-record screen. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketListTest {

    /**
     * Status text shown when the server cannot be reached.
     */
    private static final String FAILED = "加载失败，请稍后重试";
    /**
     * Status text shown when the device reports no active network.
     */
    private static final String NO_NET = "当前处于无网络状态，请检查设置";

    @Before
    public void setUp() {
        TestApp.setUp();
        // Every test logs in as this account, so it is registered with the server before anything
        // runs.
        StubServer.addUser("garlavik", "secret1");
    }

    @Test
    public void redPacketsFromMenuAfterLogin() {
        MainActivity main = TestApp.home();
        UserHongBaoActivity list = openAfterLogIn(main);
        assertEquals("￥0", TestApp.text(list, R.id.tv_hongbao_values));
        assertEquals(0, rows(list).getAdapter().getCount());
        // The empty list is closed so that the next opening, after the shakes, loads the list
        // afresh.
        list.finish();

        // 登录后摇三次：1 元、2 元、5 元；第 1 个已用且过期，第 2 个已用
        for (int price : new int[]{1, 2, 5}) {
            ShakeDialog dialog = TestApp.shake(price);
            assertEquals("摇中￥" + price + "红包", TestApp.text(dialog, R.id.tv_shake_win));
            dialog.findViewById(R.id.iv_close_dialog).performClick();
        }
        StubServer.usePacket("1");
        // Ageing packet "1" by 31 days puts its creation 31 days back and, with the 30-day life
        // seen below, its expiry one day back.
        StubServer.agePacket("1", 31);
        StubServer.usePacket("2");

        main.findViewById(R.id.menu_my_hongbao).performClick();
        list = loaded(TestApp.next(UserHongBaoActivity.class));
        // The total counts all three packets, used and expired ones too: 1 + 2 + 5 = 8.
        assertEquals("￥8", TestApp.text(list, R.id.tv_hongbao_values));
        ListView rows = rows(list);
        assertEquals(3, rows.getAdapter().getCount());
        LocalDate today = LocalDate.now();
        // Rows run newest first, so the last shake's 5 comes first; a fresh packet expires 30 days
        // after its creation date.
        assertRow(rows, 0, "+5", "", "创建时间：" + today, "过期时间：" + today.plusDays(30));
        assertRow(rows, 1, "+2", "已使用", "创建时间：" + today, "过期时间：" + today.plusDays(30));
        assertRow(rows, 2, "+1", "已过期", "创建时间：" + today.minusDays(31), "过期时间：" + today.minusDays(1));
    }

    @Test
    public void failureAndNoNetworkShowWarnThenRetryLoads() {
        MainActivity main = TestApp.home();
        TestApp.openMenu(main);
        main.findViewById(R.id.menu_login).performClick();
        TestApp.logIn(main, "garlavik", "secret1");

        // 服务器不通：加载失败，总额不显示
        StubServer.stop();
        main.findViewById(R.id.menu_my_hongbao).performClick();
        UserHongBaoActivity list = TestApp.next(UserHongBaoActivity.class);
        TestApp.until(() -> FAILED.equals(warn(list)));
        // On failure the total bar stays invisible, which loaded() relies on as its sign of
        // success.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.rlayout_hongbao_top).getVisibility());

        // 断网后重试：无网络
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back later; setting null makes the app see
        // no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        retry(list);
        // The no-network text shows at once on retry, before any request could return.
        assertEquals(NO_NET, warn(list));
        // 被拒的连接马上回来，等它的回调跑完
        TestApp.runFor(1000);
        // The refused request's late callback must not overwrite the no-network text with the
        // load-failed text.
        assertEquals(NO_NET, warn(list));

        // 网络与服务器恢复后重试：列表加载出来
        shadowOf(cm).setActiveNetworkInfo(network);
        StubServer.start();
        retry(list);
        loaded(list);
        assertEquals("￥0", TestApp.text(list, R.id.tv_hongbao_values));
    }

    @Test
    public void winningRecordOpensFromMyRedPacketsAndPages() {
        MainActivity main = TestApp.home();
        UserHongBaoActivity list = openAfterLogIn(main);
        assertEquals("中奖纪录", TestApp.text(list, R.id.right_text_view));
        list.findViewById(R.id.right_lin).performClick();

        // 服务端的商品每页 20 个列出，滑到底加载下一页，直到第三页的 5 个
        UserWinningRecordActivity record = TestApp.next(UserWinningRecordActivity.class);
        assertEquals("中奖纪录", TestApp.text(record, R.id.tv_title_name));
        PullToRefreshHeaderGridView_3 pull = record.findViewById(R.id.pull_header_grid_view);
        // Pages hold 20 items each: the first load shows 20, the second scroll reaches 40 and the
        // third adds the last 5, for 45.
        TestApp.until(() -> TestApp.deals(pull.getRefreshableView()).size() == 20);
        assertEquals("10001", TestApp.deals(pull.getRefreshableView()).get(0).id);
        TestApp.scrollToEnd(pull);
        // At least 40, not exactly 40, so the wait does not miss the count if the next page lands
        // first.
        TestApp.until(() -> TestApp.deals(pull.getRefreshableView()).size() >= 40);
        TestApp.scrollToEnd(pull);
        TestApp.until(() -> TestApp.deals(pull.getRefreshableView()).size() == 45);
        assertEquals("10045", TestApp.deals(pull.getRefreshableView()).get(44).id);
    }

    /** Home's menu → my red packets, which asks to log in first, then shows the loaded list. */
    private static UserHongBaoActivity openAfterLogIn(MainActivity main) {
        TestApp.openMenu(main);
        main.findViewById(R.id.menu_my_hongbao).performClick();
        // Login comes straight after the click, with no wait for the screen, because the list asks
        // for a login first.
        TestApp.logIn(main, "garlavik", "secret1");
        return loaded(TestApp.next(UserHongBaoActivity.class));
    }

    private static UserHongBaoActivity loaded(UserHongBaoActivity list) {
        // Waiting on the total bar, not on the list rows, covers empty lists as well.
        TestApp.until(() -> list.findViewById(R.id.rlayout_hongbao_top).getVisibility() == View.VISIBLE);
        assertNull(warn(list));
        return list;
    }

    private static ListView rows(Activity a) {
        return a.findViewById(R.id.list_hongbaos);
    }

    private static void assertRow(ListView list, int position, String value, String state, String start, String end) {
        // Each row is built through the adapter's getView with no view to recycle, so its text is
        // read without any scrolling.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(value, TestApp.text(row, R.id.tv_hongbao_value));
        assertEquals(state, TestApp.text(row, R.id.tv_hongbao_state));
        assertEquals(start, TestApp.text(row, R.id.tv_hongbao_startime));
        assertEquals(end, TestApp.text(row, R.id.tv_hongbao_endtime));
    }

    private static String warn(Activity a) {
        return warn((WarnView) a.findViewById(R.id.warm_view));
    }

    // WarnView 整屏状态层显示时的文字，隐藏时为 null
    private static String warn(WarnView warnView) {
        ViewGroup status = (ViewGroup) warnView.getChildAt(0);
        // Child 1 of the status layer holds its message; a hidden layer gives null, so null means
        // no warning.
        return status.getVisibility() == View.VISIBLE ? ((TextView) status.getChildAt(1)).getText().toString() : null;
    }

    private static void retry(Activity a) {
        // Child 2 of the status layer is the retry button; it must be on screen before it is
        // clicked.
        View button = ((ViewGroup) ((WarnView) a.findViewById(R.id.warm_view)).getChildAt(0)).getChildAt(2);
        assertTrue(button.isShown());
        button.performClick();
    }
}
