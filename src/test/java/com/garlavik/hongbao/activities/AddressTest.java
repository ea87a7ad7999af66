/*
 * Drives the delivery-address screens under Robolectric against the stub server and reads every
 * outcome back from views, toasts, dialogs and result intents. Before each test, setUp calls
 * TestApp.setUp, registers one stub user and opens home, so every test starts logged out. Tests
 * log in through the main menu and seed addresses straight through the buy API, which needs that
 * session. They then click through the list, form, detail and region picker. Seeded data shows
 * only after the list loads again, so tests reopen or return to the list before they read its
 * rows.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.beans.ReceiveAddress;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Delivery addresses from the side menu's "我的地址": list, add, edit, detail, and choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The credentials are registered with StubServer in setUp and used by every log-in through the
     * menu.
     */
    private static final String USER = "buyer01";
    private static final String PASSWORD = "secret1";

    /**
     * This is a fresh home activity for each test, and every menu tap goes through it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.setUp();
        // The user must exist on the stub server before any log-in step uses these credentials.
        StubServer.addUser(USER, PASSWORD);
        main = TestApp.home();
    }

    @Test
    public void listShowsEmptyStateThenAddressesWithDefaultFirst() {
        // The test starts logged out, so tapping the address menu first leads to log-in, and the
        // list opens only after it.
        assertFalse(Session2.isLogin());
        main.findViewById(R.id.menu_my_dizhi).performClick();
        TestApp.logIn(main, USER, PASSWORD);
        UserAddressListActivity list = TestApp.next(UserAddressListActivity.class);
        // The list fills in asynchronously, so the test polls for the empty-state text instead of
        // asserting at once.
        TestApp.until(() -> texts(list).contains("暂无数据"));
        assertTrue(list.findViewById(R.id.btn_user_address_add).isShown());

        // The list is closed before seeding, so the second open must fetch again to show the two
        // new addresses.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        seed("张三", "东四大街1号");
        seed("李四", "王府井大街2号");
        main.findViewById(R.id.menu_my_dizhi).performClick();
        UserAddressListActivity again = TestApp.next(UserAddressListActivity.class);
        TestApp.until(() -> rows(again).size() == 2);
        // Each row reads "name phone area+street". The area comes from seed's fixed region, 北京市 +
        // 北京市 + 东城区. Only the first seeded address carries the "[默认]" mark and sits first.
        assertEquals("张三 13800001111 [默认]北京市北京市东城区东四大街1号", rows(again).get(0));
        assertEquals("李四 13800001111 北京市北京市东城区王府井大街2号", rows(again).get(1));
        assertFalse(texts(again).contains("暂无数据"));
    }

    @Test
    public void addSavesTheFormWithItsRegionAndListShowsIt() {
        UserAddressListActivity list = openList();
        list.findViewById(R.id.btn_user_address_add).performClick();
        ReceiveAddressActivity form = TestApp.next(ReceiveAddressActivity.class);
        TestApp.type(form, R.id.ed_receiveman, "王五");
        TestApp.type(form, R.id.ed_mobilephonenum, "13912345678");
        TestApp.type(form, R.id.ed_postcode, "310002");
        pickRegion(form, "上海市", "上海市", "徐汇区");
        // The area label joins the province, city and county names with no separator: 上海市 + 上海市 +
        // 徐汇区.
        assertEquals("上海市上海市徐汇区", TestApp.text(form, R.id.tv_area));
        TestApp.type(form, R.id.ed_detailaddress, "漕溪北路3号");
        save(form);
        TestApp.until(form::isFinishing);
        assertEquals("新增地址成功", ShadowToast.getTextOfLatestToast());
        // The form hands back the saved address under "address" in its result intent, and a
        // non-empty id shows the server assigned one.
        AddressInfo_3 saved = (AddressInfo_3) shadowOf(form).getResultIntent().getSerializableExtra("address");
        assertTrue(saved.id.length() > 0);

        // The list shows the new address only after the form returns to it, so the rows are
        // polled.
        TestApp.returnTo(list, form);
        TestApp.until(() -> rows(list).size() == 1);
        assertEquals("王五 13912345678 [默认]上海市上海市徐汇区漕溪北路3号", rows(list).get(0));
    }

    @Test
    public void formShowsEachCheckUntilAllPass() {
        UserAddressListActivity list = openList();
        list.findViewById(R.id.btn_user_address_add).performClick();
        ReceiveAddressActivity form = TestApp.next(ReceiveAddressActivity.class);

        // The form reports only the first failing check, in a fixed order. First come the presence
        // checks for receiver, phone, postcode, region and street. After that come the length and
        // format checks for receiver and phone.
        assertEquals("收件人不能为空", saveNotice(form));
        TestApp.type(form, R.id.ed_receiveman, "王");
        assertEquals("手机号码不能为空", saveNotice(form));
        // Five digits count as a phone number that is present. Its 11-digit check comes only after
        // every field is filled.
        TestApp.type(form, R.id.ed_mobilephonenum, "12345");
        assertEquals("请填写6位有效邮政编码", saveNotice(form));
        // Six characters with a letter still fail, so the postcode check needs digits and not just
        // the length.
        TestApp.type(form, R.id.ed_postcode, "31000a");
        assertEquals("请填写6位有效邮政编码", saveNotice(form));
        TestApp.type(form, R.id.ed_postcode, "310002");
        assertEquals("请选择所在地区", saveNotice(form));
        pickRegion(form, "广东省", "深圳市", "南山区");
        assertEquals("街道名称不能为空", saveNotice(form));
        TestApp.type(form, R.id.ed_detailaddress, "科技园1号");
        // The one-character name passed the presence check earlier and fails only now, on the 2-16
        // length rule.
        assertEquals("收货人长度2-16字符", saveNotice(form));
        TestApp.type(form, R.id.ed_receiveman, "王五");
        assertEquals("请填写11位有效手机号", saveNotice(form));
        // None of the failed checks closes the form.
        assertFalse(form.isFinishing());

        TestApp.type(form, R.id.ed_mobilephonenum, "13912345678");
        save(form);
        TestApp.until(form::isFinishing);
        TestApp.returnTo(list, form);
        TestApp.until(() -> rows(list).size() == 1);
        assertEquals("王五 13912345678 [默认]广东省深圳市南山区科技园1号", rows(list).get(0));
    }

    @Test
    public void editFromDetailSavesTheFilledForm() {
        // The test logs in before seeding, because seed reads the user id and token from the
        // session.
        logInFromMenu();
        seed("张三", "东四大街1号");
        UserAddressListActivity list = openList();
        TestApp.until(() -> rows(list).size() == 1);
        tapRow(list, 0);
        ReceiveAddressCompleteActivity detail = TestApp.next(ReceiveAddressCompleteActivity.class);
        assertEquals("北京市北京市东城区", TestApp.text(detail, R.id.tv_area));

        // right_lin on the detail screen opens the edit form. On the form, the same id is the save
        // action used by save.
        detail.findViewById(R.id.right_lin).performClick();
        ReceiveAddressActivity form = TestApp.next(ReceiveAddressActivity.class);
        assertEquals("张三", TestApp.text(form, R.id.ed_receiveman));
        assertEquals("13800001111", TestApp.text(form, R.id.ed_mobilephonenum));
        // 100010 and 13800001111 are the fixed values seed sends for every address.
        assertEquals("100010", TestApp.text(form, R.id.ed_postcode));
        assertEquals("北京市北京市东城区", TestApp.text(form, R.id.tv_area));
        assertEquals("东四大街1号", TestApp.text(form, R.id.ed_detailaddress));
        // 选到一半按返回：关上选择框，地区不变，页面也不关
        form.findViewById(R.id.llayout_area_select).performClick();
        pick(form, R.id.lv_province, "上海市");
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, form.findViewById(R.id.rlayout_area).getVisibility());
        assertFalse(form.isFinishing());
        assertEquals("北京市北京市东城区", TestApp.text(form, R.id.tv_area));
        TestApp.type(form, R.id.ed_detailaddress, "中关村大街5号");
        save(form);
        TestApp.until(form::isFinishing);
        // An edit shows a different success toast from an add (新增地址成功).
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());

        TestApp.returnTo(detail, form);
        // The detail finishes once the edit returns to it, so the updated row is read from the
        // list after that.
        assertTrue(detail.isFinishing());
        TestApp.returnTo(list, detail);
        TestApp.until(() -> rows(list).get(0).contains("中关村"));
        assertEquals("张三 13800001111 [默认]北京市北京市东城区中关村大街5号", rows(list).get(0));
    }

    @Test
    public void regionLeftUnpickedIsAskedFor() {
        UserAddressListActivity list = openList();
        list.findViewById(R.id.btn_user_address_add).performClick();
        ReceiveAddressActivity form = TestApp.next(ReceiveAddressActivity.class);
        TestApp.type(form, R.id.ed_receiveman, "王五");
        TestApp.type(form, R.id.ed_mobilephonenum, "13912345678");
        TestApp.type(form, R.id.ed_postcode, "310002");
        TestApp.type(form, R.id.ed_detailaddress, "北山街1号");
        // 新地址：点了省、还没选市就保存，地区还没选好；按返回关上选择框
        form.findViewById(R.id.llayout_area_select).performClick();
        pick(form, R.id.lv_province, "浙江省");
        // For a new address, a province alone still counts as no region chosen.
        assertEquals("请选择所在地区", saveNotice(form));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, form.findViewById(R.id.rlayout_area).getVisibility());
        assertFalse(form.isFinishing());
    }

    @Test
    public void fixModeSavesTheAddressItWasGiven() {
        logInFromMenu();
        seed("张三", "东四大街1号");
        UserAddressListActivity list = openList();
        TestApp.until(() -> rows(list).size() == 1);
        // This takes the AddressInfo_3 bound to the first address row from the grid adapter. Fix
        // mode then opens the form directly with the object the list holds, without going through
        // the detail screen.
        AddressInfo_3 address = (AddressInfo_3) grid(list).getAdapter().getItem(rowPositions(list).get(0));
        ReceiveAddressActivity.invoke(list, ReceiveAddressActivity.STYLE_FIX_ADDRESS, address);
        ReceiveAddressActivity form = TestApp.next(ReceiveAddressActivity.class);
        TestApp.type(form, R.id.ed_detailaddress, "中关村大街5号");
        save(form);
        TestApp.until(form::isFinishing);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailOpenedWithoutAnAddressCloses() {
        // Opened with no address, the detail screen finishes by itself straight away.
        ReceiveAddressCompleteActivity.invoke(main);
        assertTrue(TestApp.next(ReceiveAddressCompleteActivity.class).isFinishing());
    }

    @Test
    public void detailSetsDefaultAndDeletesAfterConfirming() {
        logInFromMenu();
        seed("张三", "东四大街1号");
        seed("李四", "王府井大街2号");
        UserAddressListActivity list = openList();
        TestApp.until(() -> rows(list).size() == 2);

        // Row 1 is 李四, the second seeded address, which is not the default.
        tapRow(list, 1);
        ReceiveAddressCompleteActivity detail = TestApp.next(ReceiveAddressCompleteActivity.class);
        assertEquals("李四", TestApp.text(detail, R.id.tv_receivemanvalue));
        detail.findViewById(R.id.btn_set_default).performClick();
        // The set-default request runs under a progress dialog that already shows right after the
        // tap.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(texts(progress.getWindow().getDecorView()).contains("正在设置默认地址"));
        TestApp.until(detail::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        TestApp.returnTo(list, detail);
        // After the change, 李四 moves to the top of the list and carries the default mark.
        TestApp.until(() -> rows(list).get(0).startsWith("李四"));
        assertTrue(rows(list).get(0).contains("[默认]"));

        tapRow(list, 0);
        ReceiveAddressCompleteActivity defaultOne = TestApp.next(ReceiveAddressCompleteActivity.class);
        // The detail screen of the default address hides the set-default section.
        assertEquals(View.GONE, defaultOne.findViewById(R.id.ly_set_default).getVisibility());
        defaultOne.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要删除该地址吗？删除后将不可恢复"));
        // Cancel closes the confirmation without deleting anything and leaves the detail open.
        clickText(confirm.getWindow().getDecorView(), "取消");
        assertFalse(confirm.isShowing());
        assertFalse(defaultOne.isFinishing());

        defaultOne.findViewById(R.id.btn_delete).performClick();
        clickText(confirm.getWindow().getDecorView(), "确定");
        TestApp.until(defaultOne::isFinishing);
        TestApp.returnTo(list, defaultOne);
        // Deleting the default leaves just the other seeded address.
        TestApp.until(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).startsWith("张三"));
    }

    @Test
    public void orderPageGetsTheChosenAddressBack() {
        logInFromMenu();
        String first = seed("张三", "东四大街1号");
        String second = seed("李四", "王府井大街2号");
        // A plain caller activity lets the test read back the request code it was started with.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The second id is passed as the already-chosen address, and 110 is the request code.
        ShopAddressListActivity.invoke(caller, second, 110);
        ShopAddressListActivity shop = TestApp.next(ShopAddressListActivity.class);
        TestApp.until(() -> rows(shop).size() == 2);
        // Only the row whose id matches the passed id shows the select mark. Other rows keep its
        // space as INVISIBLE.
        assertEquals(View.INVISIBLE, rowView(shop, 0).findViewById(R.id.iv_select_image).getVisibility());
        assertEquals(View.VISIBLE, rowView(shop, 1).findViewById(R.id.iv_select_image).getVisibility());

        // A tap finishes the screen at once, with no request to wait for, so no polling is needed.
        tapRow(shop, 0);
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        AddressInfo_3 chosen = (AddressInfo_3) shadowOf(shop).getResultIntent().getSerializableExtra("address");
        assertEquals(first, chosen.id);
        assertEquals("张三", chosen.receiverName);
        // The request code given to invoke is the one used for startActivityForResult.
        assertEquals(110, shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void loggedOutUserIsSentToLoginFromBothLists() {
        assertNull(Session2.getLoginUser());
        // Only create() is run. Both lists check the login in that step, finish and start the
        // login screen.
        UserAddressListActivity list = Robolectric.buildActivity(UserAddressListActivity.class).create().get();
        assertTrue(list.isFinishing());
        TestApp.next(UserLoginActivity.class);

        ShopAddressListActivity shop = Robolectric.buildActivity(ShopAddressListActivity.class).create().get();
        assertTrue(shop.isFinishing());
        TestApp.next(UserLoginActivity.class);
    }

    @Test
    public void twentyAddressesAreTheLimit() {
        logInFromMenu();
        // This brings the user to exactly 20 addresses, the limit the add button enforces.
        for (int i = 0; i < 20; i++) {
            seed("收货人" + i, "长安街" + i + "号");
        }
        UserAddressListActivity list = openList();
        TestApp.until(() -> rows(list).size() == 20);
        list.findViewById(R.id.btn_user_address_add).performClick();
        assertEquals("最多只能设置20个地址哦", ShadowToast.getTextOfLatestToast());
        // At the limit, the add button only shows a toast and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedSavesKeepTheScreenAndSayWhy() {
        logInFromMenu();
        String id = seed("张三", "东四大街1号");
        UserAddressListActivity list = openList();
        TestApp.until(() -> rows(list).size() == 1);

        // 详情打开后，地址在别处被删掉
        tapRow(list, 0);
        ReceiveAddressCompleteActivity detail = TestApp.next(ReceiveAddressCompleteActivity.class);
        // The address is deleted through the API after the detail has opened, so the detail's own
        // delete is refused and the detail stays open.
        buy(Tao800API.getNetwork().DELETE_ADDRESS, "id", id);
        detail.findViewById(R.id.btn_delete).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        TestApp.until(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());

        // 填表时别处已存满 20 个：服务端的说明照原样提示
        list.findViewById(R.id.btn_user_address_add).performClick();
        ReceiveAddressActivity form = TestApp.next(ReceiveAddressActivity.class);
        TestApp.type(form, R.id.ed_receiveman, "王五");
        TestApp.type(form, R.id.ed_mobilephonenum, "13912345678");
        TestApp.type(form, R.id.ed_postcode, "310002");
        pickRegion(form, "浙江省", "杭州市", "西湖区");
        TestApp.type(form, R.id.ed_detailaddress, "北山街1号");
        // Seeding 20 more while the form is open fills the server up, so the save is refused by
        // the server and not by the list's own check.
        for (int i = 0; i < 20; i++) {
            seed("收货人" + i, "长安街" + i + "号");
        }
        save(form);
        // The text is the server's message, which differs from the client-side 最多只能设置20个地址哦.
        TestApp.until(() -> "最多只能保存20个收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // No dialog from the save is left showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 步骤 ----

    private void logInFromMenu() {
        // The menu's log-in entry is used, and the test asserts the session took effect.
        main.findViewById(R.id.menu_login).performClick();
        TestApp.logIn(main, USER, PASSWORD);
        assertTrue(Session2.isLogin());
    }

    private UserAddressListActivity openList() {
        // The test logs in only when needed, so tests that seeded after logging in don't log in
        // twice.
        if (!Session2.isLogin()) {
            logInFromMenu();
        }
        main.findViewById(R.id.menu_my_dizhi).performClick();
        return TestApp.next(UserAddressListActivity.class);
    }

    /** Adds an address for the logged-in user straight through the buy API; returns its id. */
    private String seed(String receiver, String street) {
        // The phone, postcode and Beijing region are fixed and only the receiver and street vary.
        // That is why seeded rows always read 13800001111 and 北京市北京市东城区. The returned data is the
        // new address id.
        return buy(Tao800API.getNetwork().ADD_NEW_ADDRESS, "receiver_name", receiver, "mobile", "13800001111",
                "post_code", "100010", "province_id", "110000", "province_name", "北京市", "city_id", "110100",
                "city_name", "北京市", "county_id", "110101", "county_name", "东城区", "address", street);
    }

    /** Posts to the buy API as the logged-in user, outside the screens; returns the answer's data. */
    private static String buy(String url, String... pairs) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Session2.getLoginUser is null when logged out (see the logged-out test), so calling this
        // then throws NullPointerException here.
        params.put("user_id", Session2.getLoginUser().getId());
        params.put("access_token", Session2.getLoginUser().getAccessToken());
        // The pairs are read as key, value, key, value. An odd count throws
        // ArrayIndexOutOfBoundsException before any request is made.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpRequester requester = new HttpRequester();
        requester.setParams(params);
        try {
            // postSync blocks until the answer arrives. A "ret" of "0" means success, and anything
            // else fails the test.
            JSONObject answer = new JSONObject(NetworkService.getInstance().postSync(url, requester));
            assertEquals("0", answer.getString("ret"));
            return answer.optString("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void save(ReceiveAddressActivity form) {
        form.findViewById(R.id.right_lin).performClick();
    }

    /** Taps save and returns the notice dialog's message, closing it with its button. */
    private static String saveNotice(ReceiveAddressActivity form) {
        // The previous latest dialog is remembered so the test can prove this tap opened a new
        // one. Text 0 is the title and text 1 is the message. Closing the notice lets the next
        // call see a fresh dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        save(form);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != before && notice.isShowing());
        List<String> texts = texts(notice.getWindow().getDecorView());
        assertEquals("温馨提示", texts.get(0));
        clickText(notice.getWindow().getDecorView(), "确认");
        assertFalse(notice.isShowing());
        return texts.get(1);
    }

    /** Opens the region picker and taps the province, city and county by name. */
    private static void pickRegion(ReceiveAddressActivity form, String... names) {
        form.findViewById(R.id.llayout_area_select).performClick();
        // The picker panel stays visible while picking and hides after the county. Passing fewer
        // than three names fails the final GONE check.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rlayout_area).getVisibility());
        int[] lists = {R.id.lv_province, R.id.lv_city, R.id.lv_area};
        for (int i = 0; i < names.length; i++) {
            pick(form, lists[i], names[i]);
        }
        assertEquals(View.GONE, form.findViewById(R.id.rlayout_area).getVisibility());
    }

    /** Taps the region of that name in one of the picker's lists. */
    private static void pick(ReceiveAddressActivity form, int listId, String name) {
        ListView lv = form.findViewById(listId);
        // A list's parent is visible only once the level above has been picked, so names must come
        // in province, city, county order.
        assertEquals(View.VISIBLE, ((View) lv.getParent()).getVisibility());
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            if (name.equals(((ReceiveAddress) lv.getAdapter().getItem(p)).name)) {
                // The row is clicked with a freshly bound view, and its position is passed as the
                // id. An unknown name falls through to the AssertionError.
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                return;
            }
        }
        throw new AssertionError("no region " + name);
    }

    // ---- 读界面 ----

    private static GridView grid(Activity activity) {
        return TestApp.find(activity.getWindow().getDecorView(), GridView.class);
    }

    /** Positions of the list's address rows (header and footer cells skipped). */
    private static List<Integer> rowPositions(Activity activity) {
        AdapterView<?> grid = grid(activity);
        List<Integer> positions = new ArrayList<Integer>();
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            // Header and footer cells hold other item types, so filtering by AddressInfo_3 leaves
            // exactly the address rows in adapter order.
            if (grid.getAdapter().getItem(p) instanceof AddressInfo_3) {
                positions.add(p);
            }
        }
        return positions;
    }

    private static View rowView(Activity activity, int row) {
        GridView grid = grid(activity);
        // A null convertView makes the adapter bind a new view from its current data, so rows off
        // screen can be read too.
        return grid.getAdapter().getView(rowPositions(activity).get(row), null, grid);
    }

    /** Each address row as "name phone area-and-street". */
    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < rowPositions(activity).size(); i++) {
            View row = rowView(activity, i);
            rows.add(TestApp.text(row, R.id.tv_name) + " " + TestApp.text(row, R.id.tv_phone) + " "
                    + TestApp.text(row, R.id.tv_area_address));
        }
        return rows;
    }

    private static void tapRow(Activity activity, int row) {
        GridView grid = grid(activity);
        int position = rowPositions(activity).get(row);
        // The tap uses the adapter's own item id for that position, as a real click would.
        grid.performItemClick(rowView(activity, row), position, grid.getAdapter().getItemId(position));
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Texts of the shown TextViews under a view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden subtree is skipped whole, so hidden text is never reported. EditText is
        // excluded, so typed field values never appear, and children are visited depth-first.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void clickText(View view, String text) {
        // Matching does not stop at the first hit, so every TextView with this text under the root
        // is clicked, whether or not it is shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
