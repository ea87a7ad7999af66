/*
 * Robolectric tests that drive framework pieces against StubServer, each starting from
 * TestApp.setUp. They cover location at launch, URL polling, search history and suggestion lists,
 * deal lists in several grid styles, the web view bridge, the shake panel, and WebP detection.
 * Background results are awaited with TestApp.until, and stub hit counts tell network use apart
 * from cached or local data. The helpers at the end host lists on MainActivity, build location
 * fixes, and act as the host for a bare list view.
 */
package com.garlavik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.garlavik.framework.annotations.InvokeLocal;
import com.garlavik.framework.dataFaceLoadView.faceDomain.commDomain.FaceDealForEveryDayTenDeals;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadForViewManager_A;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.ViewCallBackDispenser_A;
import com.garlavik.framework.dataFaceLoadView.faceUI.viewAdapter.FaceListAdapter;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.content.LoadSelfHeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.framework.dataFaceLoadView.faceWebView.FaceWebView;
import com.garlavik.framework.dataFaceLoadView.faceWebView.JSCallBack;
import com.garlavik.framework.image.webp.WebPFactory;
import com.garlavik.framework.location.MAddress;
import com.garlavik.framework.polling.DataUrlPolling;
import com.garlavik.framework.store.DB.beans.DataPollingCache;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.store.sharePer.SearchHisUtil;
import com.garlavik.framework.util.ScheduleTaskExecutor;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.activities.MainActivity;
import com.garlavik.hongbao.activities.SplashActivity;
import com.garlavik.hongbao.beans.ReceiveAddressTable;
import com.garlavik.hongbao.commDomain.FaceSearchHis_3;
import com.garlavik.hongbao.commDomain.FaceSearchKey_4;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.commDomain.GoodsOnlyTenForTest_5;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Settings;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.listeners.OnLocatedListener;
import com.garlavik.hongbao.views.ShookView;
import com.garlavik.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The framework parts no screen reaches: location at launch, URL polling, search history, and the unused list and web views. */
@RunWith(RobolectricTestRunner.class)
public class RestOfFrameworkTest {

    /**
     * The config endpoint the polling test reads; the same string is the key checked in
     * DataPollingCache.
     */
    private static final String CONFIG_URL = "http://m.api.example/api/checkconfig/v3?product=hongbao&platform=android";

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @After
    public void tearDown() {
        // 定位替身的位置是进程级的，不留给别的测试
        LocationManagerProxy.setLocation(null);
    }

    @Test
    public void launchLocatesOnceAndSavesCoordinatesCityAndProvince() {
        // Opens home first, then waits until the address table has the province, so the fix below
        // can be matched against it.
        TestApp.home();
        TestApp.until(() -> ReceiveAddressTable.getInstance().getReceiveAddressByProvanceName("广东省") != null);
        // The fix is delivered only after launch has asked for a location; the saved city name is
        // expected without the trailing 市.
        LocationManagerProxy.setLocation(fix(23.13, 113.26, "广东省", "广州市"));
        TestApp.until(() -> "广州".equals(PreferencesUtils.getString("cityname")));
        // City id and province code come from the app's own tables; the test only checks the
        // stored values.
        assertEquals("5", PreferencesUtils.getString("cityid"));
        assertEquals("5", Settings.city.id);
        assertEquals("23.13", PreferencesUtils.getString("lat_history"));
        assertEquals("113.26", PreferencesUtils.getString("lng_history"));
        // 商城页读的省份
        assertEquals("广东省", PreferencesUtils.getString("address_provance"));
        assertEquals("440000", PreferencesUtils.getString("address_provance_code"));

        // 一次启动只取第一个位置
        LocationManagerProxy.setLocation(fix(29.65, 91.13, "西藏自治区", "拉萨市"));
        // A fixed wait, because the check here is that nothing changes.
        TestApp.pass(500);
        assertEquals("23.13", PreferencesUtils.getString("lat_history"));

        // 下次启动再定位：坐标更新；城市表、地区表里没有的城市与省份不改原来的
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 位置在定位线程上先后存下纬度、经度
        TestApp.until(() -> "29.65".equals(PreferencesUtils.getString("lat_history"))
                && "91.13".equals(PreferencesUtils.getString("lng_history")));
        assertEquals("5", PreferencesUtils.getString("cityid"));
        assertEquals("广州", PreferencesUtils.getString("cityname"));
        assertEquals("440000", PreferencesUtils.getString("address_provance_code"));
    }

    @Test
    public void locatingAlsoTellsTheCallersListener() {
        Location[] heard = new Location[1];
        // Calling locating outside of launch still saves the coordinates, besides calling back
        // onLocated.
        Settings.locating(new OnLocatedListener() {
            protected void onLocated(Location location) {
                heard[0] = location;
            }

            protected void onGeocoded(MAddress address) {
            }
        });
        LocationManagerProxy.setLocation(fix(23.13, 113.26, "广东省", "广州市"));
        TestApp.until(() -> heard[0] != null);
        // A delta of 0 requires exactly the latitude of the fix.
        assertEquals(23.13, heard[0].getLatitude(), 0);
        TestApp.until(() -> "23.13".equals(PreferencesUtils.getString("lat_history")));
    }

    @Test
    public void urlPollingKeepsTheBodyAndHandsOnlyChangedData() throws Exception {
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        boolean[] stop = new boolean[1];
        // A 200 ms period, so two results arrive quickly: the full body first, then the result for
        // an unchanged resource.
        DataUrlPolling polling = new DataUrlPolling(new ScheduleTaskExecutor(), 200L);
        polling.url = CONFIG_URL;
        polling.setResultHandler(data -> {
            if (stop[0]) {
                // 执行器没有停止的方法：任务抛出后不再执行
                throw new IllegalStateException("polling stopped");
            }
            // A synchronized list, because the handler runs on the executor's thread while the
            // test reads it.
            results.add(data);
        });
        try {
            polling.start();
            TestApp.until(() -> results.size() >= 2);
            String first = (String) results.get(0);
            assertEquals("1.0", new JSONObject(first).getJSONObject("version").getString("version_name"));
            // 没有改动：304，交出 null，缓存不变
            assertNull(results.get(1));
            // getData keeps the last body after a null result.
            assertEquals(first, polling.getData());

            // Changing the version on the stub makes the next poll return a new body.
            StubServer.setVersion(2, "2.0", "新版本", false);
            // Waits for the newest result to be non-null, which is the first poll after the
            // change.
            TestApp.until(() -> results.get(results.size() - 1) != null);
            String changed = (String) results.get(results.size() - 1);
            assertEquals("2.0", new JSONObject(changed).getJSONObject("version").getString("version_name"));
            // The changed body is also written to DataPollingCache under the URL.
            assertEquals(changed, DataPollingCache.getInstance().load(CONFIG_URL));
        } finally {
            // Runs even when an assertion fails, so the next tick throws and polling stops before
            // other tests run.
            stop[0] = true;
        }
    }

    @Test
    public void searchHistoryAndSuggestedKeysShowThroughTheListFramework() {
        // 新的在前，重复的不再加，最多 60 条，存在设置里
        for (int i = 0; i <= 60; i++) {
            SearchHisUtil.addToList("词" + i);
        }
        // Re-adding 词30 leaves it at index 30 (60 − 30), so a duplicate is neither added nor moved
        // to the front.
        SearchHisUtil.addToList("词30");
        List<String> stored = PreferencesUtils.paserStream("search_all_string");
        assertEquals(60, stored.size());
        assertEquals("词60", stored.get(0));
        assertEquals("词30", stored.get(30));
        assertEquals("词1", stored.get(59));

        MainActivity main = TestApp.home();
        // Counts deal requests so far; the history list must not add any.
        int deals = StubServer.hits("/api/v1/deals");
        String[] picked = new String[1];
        FaceSearchHis_3 his = new FaceSearchHis_3(main.getViewKey());
        // The callback records the picked word, and the assignment inside it also yields true for
        // a non-null word.
        his.setFaceCommCallBackForSerch(keys -> (picked[0] = (String) keys[0]) != null);
        // History passes a null URL where the other lists pass their endpoint.
        AutoLoadView hisView = host(main, ViewKeys.ItemGridView, new LoadCursorSetting(1, 1, 20, false, false, false,
                null, his, new FaceHttpParamBuilder()));
        HeaderGridView hisGrid = TestApp.find(hisView, HeaderGridView.class);
        TestApp.until(() -> hisView.getAllData().size() == 60);
        // A short pass lets the grid lay out its rows before visibility is checked.
        TestApp.pass(100);
        assertTrue(shows(hisView, "词60"));
        // Position 1 is the first cell after the header row, and it holds the newest word.
        click(hisGrid, 1);
        assertEquals("词60", picked[0]);
        // 历史不走网络
        assertEquals(deals, StubServer.hits("/api/v1/deals"));

        // 联想词：裸数组，由列表的缓存格交给列表
        FaceSearchKey_4 key = new FaceSearchKey_4(main.getViewKey());
        key.setFaceCommCallBackForSerch(keys -> (picked[0] = (String) keys[0]) != null);
        LoadCursorSetting keySetting = new LoadCursorSetting(1, 1, 20, true, false, false, null, key,
                new FaceHttpParamBuilder());
        // The words reach the list from the cache filled by inToCache, for the page set by
        // setPreLoadPageNo.
        key.inToCache(keySetting, "[{\"word\":\"羽绒服\",\"count\":12},{\"word\":\"羽毛球\",\"count\":3}]");
        keySetting.setPreLoadPageNo(1);
        ((ViewGroup) hisView.getParent()).removeView(hisView);
        // The history view was removed first, so only this list is on screen when shows() looks
        // for text.
        AutoLoadView keyView = host(main, ViewKeys.ItemGridView, keySetting);
        HeaderGridView keyGrid = TestApp.find(keyView, HeaderGridView.class);
        TestApp.until(() -> shows(keyView, "羽毛球"));
        assertTrue(shows(keyView, "羽绒服"));
        // Position 2 is the second word after the header, hence 羽毛球.
        click(keyGrid, 2);
        assertEquals("羽毛球", picked[0]);
    }

    @Test
    public void dealListsLoadAndShowInTheirGrids() {
        MainActivity main = TestApp.home();
        // Waits for home's own first deals request, so later hit counts start from a known 1.
        TestApp.until(() -> StubServer.hits("/api/v1/deals") == 1);
        String url = Tao800API.getNetwork().SPECIAL_GOODS_LIST_URL;

        // 只取一页：自己加载的带头部网格，翻到底也不再请求，显示"已全部加载"
        GoodsOnlyTenForTest_5 ten = new GoodsOnlyTenForTest_5(main.getViewKey());
        LoadCursorSetting tenSetting = new LoadCursorSetting(1, 1, 10, false, false, false, url, ten,
                new FaceHttpParamBuilder());
        List<Object> data = new ArrayList<>();
        FaceListAdapter adapter = new FaceListAdapter(main);
        adapter.setList(data);
        adapter.setItemViewKey(1);
        LoadSelfHeaderGridView[] selfView = new LoadSelfHeaderGridView[1];
        // The manager loads pages and reports through the dispenser, which fills data and updates
        // selfView. selfView is an array so the dispenser can reach the view, which is created
        // after the manager because it needs the manager.
        LoadForViewManager_A manager = new LoadForViewManager_A(dispenser(selfView, data, adapter), tenSetting, main);
        manager.setApterData(data);
        selfView[0] = new LoadSelfHeaderGridView(main, manager, adapter);
        main.addContentView(selfView[0].getMainView(), fill());
        manager.loadNextPage(true);
        TestApp.until(() -> data.size() == 10);
        Goods_4 firstDeal = (Goods_4) data.get(0);
        assertEquals("10001", firstDeal.id);
        TestApp.pass(100);
        assertTrue(shows(selfView[0].getMainView(), firstDeal.shortTitle));
        // A second load is refused, and the hit count stays at 2: home's request plus this list's
        // single page.
        assertFalse(manager.loadNextPage(true));
        assertEquals(2, StubServer.hits("/api/v1/deals"));
        HeaderGridView tenGrid = TestApp.find(selfView[0].getMainView(), HeaderGridView.class);
        // Marking the last cell as reached brings up the end-of-list text.
        selfView[0].setLast(tenGrid.getCount() - 1);
        TestApp.pass(100);
        assertTrue(shows(selfView[0].getMainView(), main.getString(R.string.list_end)));
        ((ViewGroup) selfView[0].getMainView().getParent()).removeView(selfView[0].getMainView());

        // 每日十件：列表样式与瀑布流样式
        for (int viewType : new int[]{ViewKeys.ItemGridView, ViewKeys.WaterView}) {
            // The same daily-ten loader in both styles; each view is removed after its check, so
            // shows() sees only the next one.
            AutoLoadView dailyView = host(main, viewType, new LoadCursorSetting(1, 1, 10, false, false, false,
                    url, new FaceDealForEveryDayTenDeals(main.getViewKey()), new FaceHttpParamBuilder()));
            TestApp.until(() -> dailyView.getAllData().size() == 10);
            TestApp.pass(100);
            assertTrue(shows(dailyView, ((FaceDealForEveryDayTenDeals) dailyView.getAllData().get(0)).shortTitle));
            ((ViewGroup) dailyView.getParent()).removeView(dailyView);
        }

        // 瀑布流：图片高度按图片宽高比，随列宽
        Goods_4 water = new Goods_4(main.getViewKey());
        AutoLoadView waterView = host(main, ViewKeys.WaterView, new LoadCursorSetting(1, 1, 20, false, false, false,
                url, water, new FaceHttpParamBuilder()));
        TestApp.until(() -> waterView.getAllData().size() == 20);
        TestApp.pass(100);
        Goods_4 waterFirst = (Goods_4) waterView.getAllData().get(0);
        assertTrue(shows(waterView, waterFirst.shortTitle));
        View image = waterView.findViewById(R.id.rlayout_deal_image);
        // The height follows the picture's ratio: item width 300 with a 400×600 picture gives 300
        // × 600 / 400 = 450.
        assertEquals(water.itemWidth * waterFirst.picHeight / waterFirst.picWidth, image.getLayoutParams().height);
        ((ViewGroup) waterView.getParent()).removeView(waterView);

        // 按 ID 去重：预先取好的下一页里第一页已有的商品不再加入
        Goods_4 same = new Goods_4(main.getViewKey());
        // Prefetching setting; after the first 20 deals arrive, a next page holding 10020 and
        // 10021 is placed in the cache as page 2.
        LoadCursorSetting sameSetting = new LoadCursorSetting(1, 1, 20, true, true, false, url, same,
                new FaceHttpParamBuilder());
        AutoLoadView sameView = host(main, ViewKeys.ItemGridView, sameSetting);
        TestApp.until(() -> sameView.getAllData().size() == 20);
        same.inToCache(sameSetting, "{\"objects\":[{\"id\":\"10020\"},{\"id\":\"10021\"}],"
                + "\"meta\":{\"has_next\":false}}");
        sameSetting.setPreLoadPageNo(2);
        // Scrolling to the end starts the next-page load, which reads the cached page.
        TestApp.scrollToEnd(TestApp.find(sameView, PullToRefreshHeaderGridView_3.class));
        TestApp.until(() -> sameView.getAllData().size() > 20);
        // Only 10021 is added, because 10020 is already among the first 20, so the list grows to
        // 21.
        assertEquals("10021", ((Goods_4) sameView.getAllData().get(20)).id);
        assertEquals(21, sameView.getAllData().size());
    }

    @Test
    public void dealListRowShowsPointsAndEndedPhoneDeals() {
        MainActivity main = TestApp.home();
        HeaderGridView grid = TestApp.find(main.findViewById(R.id.pull_header_grid_view), HeaderGridView.class);
        // Waits for the home grid's 20 deals, then builds a separate adapter over the same list to
        // get rows directly.
        TestApp.until(() -> TestApp.deals(grid).size() == 20);
        FaceListAdapter list = new FaceListAdapter(main);
        list.setItemViewKey(1);
        list.setList(TestApp.deals(grid));
        // 返积分的商品（10002）显示积分
        View row = list.getView(1, null, grid);
        main.addContentView(row, fill());
        assertEquals("+" + TestApp.deals(grid).get(1).z0Score + "积分", TestApp.text(row, R.id.tv_back_integration));
        assertTrue(row.findViewById(R.id.tv_back_integration).isShown());
        // 抢光的手机专享商品（10018）过了结束时间：显示已结束，不显示手机专享
        TestApp.deals(grid).get(17).expire_time = "2000-01-01 00:00:00";
        // Passing the row as convertView means the same views are checked after the adapter
        // rebinds them for index 17.
        list.getView(17, row, grid);
        assertTrue(row.findViewById(R.id.iv_use_state).isShown());
        assertFalse(row.findViewById(R.id.iv_phone_exclusive).isShown());
    }

    @Test
    public void webViewCallsOnlyListedHandlersAndShakePanelShowsChances() {
        MainActivity main = TestApp.home();
        // Waits for launch's own cookie-policy fetch before clearing the timestamp.
        TestApp.until(() -> !PreferencesUtils.getString("taobao_cookie_time").isEmpty());
        // 一天没取过淘宝 cookie 策略：向配置接口要
        PreferencesUtils.putString("taobao_cookie_time", "");
        // Counts config requests so the new page's request can be seen.
        int asked = StubServer.hits("/api/checkconfig/v3");
        // Constructing a FaceWebView while the time is cleared is what makes the new config
        // request.
        PageView page = new PageView(main);
        TestApp.until(() -> StubServer.hits("/api/checkconfig/v3") > asked
                && !PreferencesUtils.getString("taobao_cookie_time").isEmpty());

        page.loadUrl("http://h5.shop.example/h5/coupons/my");
        assertEquals("http://h5.shop.example/h5/coupons/my", shadowOf((WebView) page).getLastLoadedUrl());
        // loadUrl also sends an X-Requested-With header.
        assertTrue(shadowOf((WebView) page).getLastAdditionalHttpHeaders().containsKey("X-Requested-With"));

        // Only methods named in @InvokeLocal run: toast is recorded, while pay is skipped even
        // though PageView defines it.
        page.callHandler("toast", "{\"msg\":\"hi\"}", "cb1");
        page.callHandler("pay", "{}", "cb2");
        assertEquals(Collections.singletonList("toast {\"msg\":\"hi\"} cb1"), page.calls);
        // 设置的回调对象交给网页，名为 WebViewJavascriptBridge
        JSCallBack callBack = new JSCallBack() {
        };
        page.setJSCallBack(callBack);
        // assertSame requires the very object to be registered, not a copy or wrapper.
        assertSame(callBack, shadowOf((WebView) page).getJavascriptInterface("WebViewJavascriptBridge"));

        // 摇一摇面板
        boolean[] ran = new boolean[1];
        // The shake button's click runs the runnable given to ShookView.
        ShookView shook = new ShookView(main, () -> ran[0] = true);
        main.addContentView(shook, fill());
        shook.findViewById(R.id.shook_button_lin).performClick();
        assertTrue(ran[0]);
        // Zero remaining times shows the no-times bar and hides the times bar.
        shook.setTadayTimes(0);
        assertEquals(View.VISIBLE, shook.findViewById(R.id.taday_no_times_lin).getVisibility());
        assertEquals(View.GONE, shook.findViewById(R.id.taday_times_lin).getVisibility());
        assertEquals("今天的机会已经使用完毕", ((TextView) shook.findViewById(R.id.taday_no_times_text_view)).getText().toString());
        // 次数取到了：换回有次数的那栏
        shook.setTadayTimes(3);
        assertTrue(shook.findViewById(R.id.taday_times_text_view).isShown());
        assertFalse(shook.findViewById(R.id.taday_no_times_lin).isShown());
        // Three entries fill the three info lines in order, and the empty string is set as it is.
        shook.setInitData(new String[]{"一", "", "三"});
        assertEquals("一", ((TextView) shook.findViewById(R.id.shook_hongbao_info_text_1)).getText().toString());
        assertEquals("", ((TextView) shook.findViewById(R.id.shook_hongbao_info_text_2)).getText().toString());
        assertEquals("三", ((TextView) shook.findViewById(R.id.shook_hongbao_info_text_3)).getText().toString());
    }

    @Test
    public void webPIsToldByItsHeaderAndTheSystemDecodesIt() {
        // A RIFF header with WEBP at offset 8 is recognized; the other header bytes are refused.
        assertTrue(WebPFactory.isWebP("RIFF\0\0\0\0WEBPVP8 ".getBytes(StandardCharsets.ISO_8859_1)));
        assertFalse(WebPFactory.isWebP(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I'}));
        // API 14 起由系统解码，不用自带的库
        assertTrue(WebPFactory.isNoUseWebPNative("http://static.shop.example/img/deal/10001/small.webp"));
    }

    // ---- 帮手 ----

    /** A page's web view that lets its script call one handler. */
    @InvokeLocal(method = "toast")
    public static class PageView extends FaceWebView {
        /**
         * Records each call with its arguments, so the test can check which handlers ran.
         */
        final List<String> calls = new ArrayList<>();

        public PageView(android.content.Context context) {
            super(context);
        }

        public void toast(String json, String callBack) {
            calls.add("toast " + json + " " + callBack);
        }

        public void pay(String json, String callBack) {
            calls.add("pay " + json + " " + callBack);
        }
    }

    /**
     * Builds an AMapLocation with coordinates, province and city, plus a desc extra that joins
     * province and city.
     */
    private static AMapLocation fix(double lat, double lng, String province, String city) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setProvince(province);
        location.setCity(city);
        location.getExtras().putString("desc", province + city);
        return location;
    }

    /** Puts a list over the host's screen and brings it on top, as a screen's onResume does. */
    private static AutoLoadView host(MainActivity main, int viewType, LoadCursorSetting setting) {
        // Added full-screen over the activity's content, so each hosted list covers earlier ones
        // unless they are removed.
        AutoLoadView view = new AutoLoadView(viewType, main, setting, true, false);
        main.addContentView(view, fill());
        view.setOnTop(true);
        return view;
    }

    /** The host's part for a bare content view: keeps the page list and tells the view each state. */
    private static ViewCallBackDispenser_A<List, Exception> dispenser(LoadSelfHeaderGridView[] view, List<Object> data,
                                                                        FaceListAdapter adapter) {
        // loading tracks the load state for the manager. loaded appends each page to data before
        // notifying the adapter, so the grid has the new items when the view is told.
        return new ViewCallBackDispenser_A<List, Exception>() {
            private boolean loading;

            public boolean isViewLoading() {
                return loading;
            }

            public void setViewLoading(boolean viewLoading) {
                loading = viewLoading;
            }

            public void loading() {
                loading = true;
                view[0].loading(true, true);
            }

            public void loaded(Long loadTime, int page, boolean isFromZero, boolean hasMore, List list) {
                data.addAll(list);
                adapter.notifyDataSetChanged();
                view[0].loaded(loadTime, page, isFromZero, hasMore, list);
                loading = false;
            }

            public void loadErr(int errKey, int errTimes, boolean isFromZero, Exception... errs) {
                view[0].loadErr(errKey, errTimes, isFromZero, errs);
                loading = false;
            }
        };
    }

    private static ViewGroup.LayoutParams fill() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Taps the grid cell at that adapter position (the header row comes first). */
    private static void click(HeaderGridView grid, int position) {
        // The child index is the adapter position minus the first visible position, and the
        // position is also passed as the id.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    /** Whether a view showing this text is on screen under root. */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // isShown needs the view and all its ancestors to be visible and attached, so text in
            // hidden views does not count.
            if (v.isShown()) {
                return true;
            }
        }
        return false;
    }
}
