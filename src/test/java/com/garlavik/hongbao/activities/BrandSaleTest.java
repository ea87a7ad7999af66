/*
 * Drives the brand-sale screens under Robolectric against the stub server. Each test opens home,
 * taps the title bar's right action, and reads the tab lists (AutoLoadView) through their loaded
 * data and grid rows. Time is advanced by hand. frames draws the window every 16 ms step, so the
 * ViewPager's page scroll progresses. drag sends a slow upward swipe with no fling. Offline cases
 * are made either by clearing the active network info or by stopping the stub server, which each
 * test starts again.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.framework.dataLoadView.DataService;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.beans.FaceGroup_4;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Brand sale from the home title bar: the four tabs of brand groups, one brand's deals, and a deal's page. */
@RunWith(RobolectricTestRunner.class)
public class BrandSaleTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void tabsLoadTheirOwnBrandGroups() {
        BrandGroupActivity brand = openBrandSale();
        ViewPager pager = brand.findViewById(R.id.pager);
        // The indicator's first child holds one tab view per page, and index 3 is the last-chance
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) brand.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("最后疯抢", ((TextView) tabs.getChildAt(3)).getText().toString());

        // 全部：24 个品牌团的第一页
        AutoLoadView all = list(pager, 0);
        TestApp.until(() -> all.getAllData().size() > 0);
        // The first page holds 20 of the 24 groups.
        assertEquals(20, all.getAllData().size());
        View row = TestApp.find(all, GridView.class).getChildAt(1);
        assertEquals("木棉良品 品牌特卖", TestApp.text(row, R.id.tv_group_title));
        assertEquals("3折起", TestApp.text(row, R.id.tv_group_rebate));
        assertEquals("共3款", TestApp.text(row, R.id.tv_group_limited));
        // Groups ending days away show their time left in days.
        assertEquals("剩余2天", TestApp.text(row, R.id.tx_remain_time));
        assertEquals("￥11.6", TestApp.text(row, R.id.tv_group_deal_one_curprice));
        assertEquals("4.3折", TestApp.text(row, R.id.tv_group_deal_two_rebate));

        // 切到最后疯抢：只有 6 小时内结束的团
        tabs.getChildAt(3).performClick();
        // The tab click only starts the page scroll. The frames let it finish so page 3 is laid
        // out.
        frames(brand);
        assertEquals(3, pager.getCurrentItem());
        AutoLoadView last = list(pager, 3);
        TestApp.until(() -> last.getAllData().size() > 0);
        // Only the six groups ending within six hours appear, ids 3 to 23 in steps of 4.
        assertEquals(Arrays.asList("3", "7", "11", "15", "19", "23"), groupIds(last.getAllData()));
        View lastRow = TestApp.find(last, GridView.class).getChildAt(1);
        assertEquals("剩余5小时", TestApp.text(lastRow, R.id.tx_remain_time));
        // Under a day, the time left is shown in hours and the clock icon is shown.
        assertTrue(lastRow.findViewById(R.id.iv_iconClock).isShown());

        // 回到全部：翻远时被收起的列表原样放回，不重新加载
        tabs.getChildAt(0).performClick();
        frames(brand);
        assertEquals(0, pager.getCurrentItem());
        // The first page's existing list view is shown again and still holds 20 groups.
        assertTrue(all.isShown());
        assertEquals(20, all.getAllData().size());
    }

    @Test
    public void reusedRowOfABrandWithoutDealsShowsNoOldDeals() {
        BrandGroupActivity brand = openBrandSale();
        AutoLoadView all = list(brand.findViewById(R.id.pager), 0);
        TestApp.until(() -> all.getAllData().size() > 0);
        View row = TestApp.find(all, GridView.class).getChildAt(1);
        assertTrue(row.findViewById(R.id.llayout_dealspic).isShown());
        // 一个团的商品条目都解析不了：复用这一行显示它时，不留上一个团的商品
        FaceGroup_4 empty = (FaceGroup_4) all.getAllData().get(1);
        empty.deals = new ArrayList<>();
        // The adapter's getView is called directly on the reused row, rebinding it to the emptied
        // group.
        empty.getView(brand, 1, row, null, brand.getLayoutInflater(), 1, null);
        assertEquals(empty.name, TestApp.text(row, R.id.tv_group_title));
        // With no deals, the deals strip is hidden instead of keeping the previous group's
        // pictures.
        assertFalse(row.findViewById(R.id.llayout_dealspic).isShown());
    }

    @Test
    public void brandOpensItsDealsAndADealItsPage() {
        BrandGroupActivity brand = openBrandSale();
        AutoLoadView all = list(brand.findViewById(R.id.pager), 0);
        TestApp.until(() -> all.getAllData().size() > 0);
        // The row's centre area is what opens the brand's deals.
        TestApp.find(all, GridView.class).getChildAt(1).findViewById(R.id.rlayout_center_clickview).performClick();

        BrandGroupDealsActivity deals = TestApp.next(BrandGroupDealsActivity.class);
        View title = deals.findViewById(R.id.title_lin);
        assertEquals("木棉良品 品牌特卖", TestApp.text(title, R.id.tv_title_name));
        // The brand's rebate text moves to the title bar's right side.
        assertEquals("3折起", TestApp.text(title, R.id.right_text_view));
        AutoLoadView list = TestApp.find(deals.findViewById(R.id.main_lin), AutoLoadView.class);
        TestApp.until(() -> list.getAllData().size() > 0);
        assertEquals(Arrays.asList("200100", "200101", "200102"), dealIds(list.getAllData()));

        // 两列：头部一行占 0、1 两格，商品从 2 开始；第一件是商城商品，第二件是淘宝商品
        GridView grid = TestApp.find(list, GridView.class);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        DealDetailWebViewActivity detail = TestApp.next(DealDetailWebViewActivity.class);
        // The first deal opens DealDetailWebViewActivity with source type "6". The second opens
        // DealWebViewActivity.
        assertEquals("6", detail.getIntent().getStringExtra("source_type"));
        assertEquals("200100", ((Goods_4) detail.getIntent().getSerializableExtra("deal")).id);
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        DealWebViewActivity page = TestApp.next(DealWebViewActivity.class);
        assertEquals("200101", ((Goods_4) page.getIntent().getSerializableExtra("deal")).id);
    }

    @Test
    public void nextPageFetchedAheadShowsWhenServerIsGone() {
        BrandGroupActivity brand = openBrandSale();
        AutoLoadView all = list(brand.findViewById(R.id.pager), 0);
        TestApp.until(() -> all.getAllData().size() > 0);
        GridView grid = TestApp.find(all, GridView.class);
        View pull = (View) grid.getParent();

        // 停在离末尾不足 3 个的地方：第 2 页在后台预先取好
        ThreadPoolExecutor pool = (ThreadPoolExecutor) DataService.getInstance().getThreadPool();
        // 先等别的列表（首页、今日上新）加载完，线程池里只剩预取这一件
        TestApp.until(() -> pool.getTaskCount() == pool.getCompletedTaskCount());
        // This is the baseline for the completed-task count, so the prefetch's completion can be
        // detected.
        long done = pool.getCompletedTaskCount();
        grid.setSelection(16);
        TestApp.pass(100);
        drag(pull);
        // The test waits for a pool task to complete, which is the background fetch of page 2.
        TestApp.until(() -> pool.getCompletedTaskCount() > done);
        TestApp.pass(0);
        // The fetched page is held back and not yet added, so the list still shows 20.
        assertEquals(20, all.getAllData().size());

        // 服务端停了，滑到底仍显示预取的第 2 页，没有重复，也不再有下一页
        StubServer.stop();
        try {
            grid.setSelection(20);
            TestApp.pass(100);
            drag(pull);
            // With the server down, the growth can only come from the page fetched earlier.
            TestApp.until(() -> all.getAllData().size() > 20);
            List<String> ids = groupIds(all.getAllData());
            assertEquals(24, ids.size());
            // The set size equals the list size, so page 2 was added once with no duplicates.
            assertEquals(24, new HashSet<>(ids).size());
            grid.setSelection(24);
            TestApp.pass(100);
            // No further page exists, so the end-of-list text shows at the bottom.
            assertTrue(shown(grid, brand.getString(R.string.list_end)));
        } finally {
            // The server restarts even when an assertion fails, so the stub stays running.
            StubServer.start();
        }
    }

    @Test
    public void listsWarnAndRecover() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept to restore later. A null active network makes the app see
        // no network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BrandGroupActivity brand = openBrandSale();
        AutoLoadView all = list(brand.findViewById(R.id.pager), 0);
        TestApp.until(() -> shown(all, "当前处于无网络状态，请检查设置"));

        // 网络回来：可见的列表自己重新加载
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the info is not enough; the visible list reloads on this connectivity
        // broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
        TestApp.until(() -> all.getAllData().size() == 20);
        assertFalse(shown(all, "当前处于无网络状态，请检查设置"));

        // 服务端不通时品牌商品页显示加载失败，点重新加载后出来
        StubServer.stop();
        TestApp.find(all, GridView.class).getChildAt(1).findViewById(R.id.rlayout_center_clickview).performClick();
        BrandGroupDealsActivity deals = TestApp.next(BrandGroupDealsActivity.class);
        AutoLoadView list = TestApp.find(deals.findViewById(R.id.main_lin), AutoLoadView.class);
        TestApp.until(() -> shown(list, "加载失败，请稍后重试"));
        StubServer.start();
        findText(list, "重新加载").performClick();
        TestApp.until(() -> list.getAllData().size() == 3);
        assertFalse(shown(list, "加载失败，请稍后重试"));
    }

    // 一秒的画面帧：系统每帧绘制窗口，ViewPager 的翻页动画（computeScroll）随之前进
    private static void frames(Activity activity) {
        // A 1x1 bitmap canvas only has to receive the draw calls. 60 frames of 16 ms is about one
        // second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            TestApp.pass(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private BrandGroupActivity openBrandSale() {
        MainActivity main = TestApp.home();
        main.findViewById(R.id.right_lin).performClick();
        return TestApp.next(BrandGroupActivity.class);
    }

    // 第 position 个标签页的列表
    private static AutoLoadView list(ViewPager pager, int position) {
        // This reaches into the adapter's page for that tab and finds its AutoLoadView. The page
        // view must already be created.
        return TestApp.find(((BrandGroupActivity.IntegralPageAdapter) pager.getAdapter()).getItem(position).getView(),
                AutoLoadView.class);
    }

    // 手指在 view 中间慢慢上推，停住后抬起（不甩动）
    private static void drag(View view) {
        // Four moves of 10 px each over 200 ms push the view up 40 px. The view then holds still
        // until t+1000 before lifting, so the release has no speed and causes no fling.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, y - 40, 0));
    }

    private static boolean shown(View root, String text) {
        TextView view = findText(root, text);
        // findText returns only the first match, depth-first and regardless of visibility. A
        // hidden earlier match therefore makes this false even if a later one is visible.
        return view != null && view.isShown();
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> groupIds(List<?> groups) {
        List<String> ids = new ArrayList<>();
        // Every element is cast, so the list must hold only FaceGroup_4 or this throws
        // ClassCastException.
        for (Object g : groups) {
            ids.add(((FaceGroup_4) g).id);
        }
        return ids;
    }

    private static List<String> dealIds(List<?> deals) {
        List<String> ids = new ArrayList<>();
        // As with groupIds, every element must be a Goods_4.
        for (Object d : deals) {
            ids.add(((Goods_4) d).id);
        }
        return ids;
    }
}
