/*
 * Robolectric tests that drive the app's background push work against StubServer and check the
 * notifications it posts. One group fires the poll alarm and checks the parameters sent, that a
 * message is shown only once, and the alarm preset for a message that starts later; another covers
 * night hours, no network, power and boot. A third taps a notification through to SplashActivity
 * and MainActivity, and the last two run ScanWifiService for the daily Wi-Fi notice. The database,
 * preferences and JVM default time zone outlive each test, so setUp clears the push records and
 * the "push_flag_has" mark, and tearDown restores the zone and destroys any scan service built.
 * Asynchronous work is awaited with TestApp.until, TestApp.pass and settle rather than fixed
 * sleeps where possible.
 */
package com.garlavik.hongbao.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.Peripheryable;
import com.garlavik.framework.store.DB.beans.Preferences;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.AlarmSign;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.activities.MainActivity;
import com.garlavik.hongbao.activities.SplashActivity;
import com.garlavik.hongbao.beans.PushMessage;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.db.PushMessageTable;
import com.garlavik.hongbao.receiver.PushReceiver;
import com.garlavik.hongbao.service.ScanWifiService;
import com.garlavik.hongbao.util.DateUtil;
import com.garlavik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowScanResult;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Background jobs: the push poll alarm and its notifications, a tap on one, and the daily free Wi-Fi notice. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * StubServer paths whose request counts and last parameters the tests read: PUSH is the poll,
     * WIFI_PUSH the request for the Wi-Fi notice text.
     */
    private static final String PUSH = "/pushv3.2/public";
    private static final String WIFI_PUSH = "/api/v1/getpushinfo";
    /**
     * 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms, the repeat interval the poll alarm must have.
     */
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000L;

    /**
     * Set on the TelephonyManager shadow and expected back unchanged as the poll's "imei"
     * parameter.
     */
    private static final String IMEI = "860000000000017";

    private Application app;
    private TimeZone zone;
    /**
     * Kept in a field only so tearDown can destroy the service; it stays null in tests that never
     * build it.
     */
    private ServiceController<ScanWifiService> scanWifi;

    @Before
    public void setUp() {
        TestApp.setUp();
        app = RuntimeEnvironment.getApplication();
        // Saved because atHour replaces the JVM default zone; without the restore in tearDown,
        // later tests would read a shifted local clock.
        zone = TimeZone.getDefault();
        StubServer.clearPushes();
        // 数据库在同一测试进程里跨测试留着：像新装的一样清掉推送记录
        PushMessageTable.getInstance().removeAll();
        // Removing the deferral mark keeps a poll missed in an earlier test from being made up in
        // this one.
        Preferences.getInstance().delete("push_flag_has");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // 进程结束，服务和它的扫描线程一起停
        if (scanWifi != null) {
            scanWifi.destroy();
        }
    }

    @Test
    public void pollShowsNewMessagesOnceAndPresetOneAtItsTime() {
        // Set before registering so the app has a device id to send when it polls.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        TestApp.register("13800007777", "secret1");
        TestApp.home();
        // alarm throws when no alarm has this action, so this line also proves that reaching home
        // schedules the poll.
        ScheduledAlarm poll = alarm(AlarmSign.RA_ACTION);
        assertEquals(TWO_HOURS, poll.interval);

        atHour(12);
        LocalDateTime now = LocalDateTime.now();
        // Messages 11 and 12 are live now (from an hour ago to an hour ahead); 13 starts three
        // hours ahead, so only two are shown now and 13 gets a preset alarm.
        StubServer.addPush("11", "index", "天天红包", "新红包到了", "", now.minusHours(1), now.plusHours(1));
        StubServer.addPush("12", "brands-list", "天天红包", "品牌团开抢", Tao800API.getNetwork().APP_ICON_URL,
                now.minusHours(1), now.plusHours(1));
        StubServer.addPush("13", "deal", "天天红包", "晚上的红包", "", now.plusHours(3), now.plusHours(4));
        shadowOf(alarmManager()).fireAlarm(poll);
        TestApp.until(() -> shown().size() == 2);
        // shown() sorts its strings, and "[" (U+005B) sorts before any Chinese character, so
        // message 12's picture notification always comes first.
        assertEquals(Arrays.asList("[图片]", "新红包到了"), shown());
        Map<String, String> asked = StubServer.lastParams(PUSH);
        assertEquals(IMEI, asked.get("imei"));
        assertEquals("1", asked.get("cityid"));
        assertEquals(Session2.getLoginUser().getId(), asked.get("user_id"));
        // Without this check the equality above would also pass with an empty id on both sides.
        assertFalse(asked.get("user_id").isEmpty());

        // 再轮询一次：已弹过的不再弹
        shadowOf(alarmManager()).fireAlarm(alarm(AlarmSign.RA_ACTION));
        // settle, not until: the count reaching 2 only means the request arrived, and the extra
        // waiting gives a duplicate notification time to appear before the size check.
        settle(() -> StubServer.hits(PUSH) == 2);
        assertEquals(2, shown().size());

        // 晚开始的那条按开始时间排了闹钟，到时由 PushReceiver 弹出
        ScheduledAlarm preset = alarm(PushReceiver.PUSH_ACTION);
        // The expected trigger is message 13's start in the system zone with the sub-second part
        // dropped, so the alarm is set to that start to the whole second.
        assertEquals(now.plusHours(3).withNano(0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                preset.triggerAtTime);
        shadowOf(alarmManager()).fireAlarm(preset);
        TestApp.until(() -> shown().size() == 3);
        assertEquals(Arrays.asList("[图片]", "新红包到了", "晚上的红包"), shown());
    }

    @Test
    public void pollOutsideHoursOrOfflineIsMadeUpLaterAndBootSetsAlarmAgain() {
        TestApp.home();

        // 夜里不轮询，只记下来；网络回来也不补
        atHour(3);
        app.sendBroadcast(new Intent(AlarmSign.RA_ACTION).setPackage(app.getPackageName()));
        // At 03:00 neither the alarm nor a connectivity change reaches the server, so hits stay at
        // 0 while the mark is kept.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.pass(100);
        assertNotNull(Preferences.getInstance().get("push_flag_has"));
        assertEquals(0, StubServer.hits(PUSH));

        // 白天网络回来：补一次，记号清掉
        atHour(12);
        LocalDateTime now = LocalDateTime.now();
        StubServer.addPush("31", "index", "天天红包", "补上的消息", "", now.minusHours(1), now.plusHours(1));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.until(() -> shown().size() == 1);
        assertEquals(Arrays.asList("补上的消息"), shown());
        // A successful make-up poll removes the mark.
        assertNull(Preferences.getInstance().get("push_flag_has"));

        // 白天没网：记下来，接上电源也不补；有网再接上电源才补
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(AlarmSign.RA_ACTION).setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestApp.pass(100);
        // Still 1, the make-up poll above: neither the offline alarm nor power while offline
        // reached the server.
        assertEquals(1, StubServer.hits(PUSH));
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        settle(() -> StubServer.hits(PUSH) == 2);
        assertNull(Preferences.getInstance().get("push_flag_has"));
        // The second make-up poll gets message 31 again, already shown, so no new notification
        // appears.
        assertEquals(1, shown().size());

        // 重启后闹钟没了，开机广播重新设上
        alarmManager().cancel(alarm(AlarmSign.RA_ACTION).operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.pass(100);
        ScheduledAlarm poll = alarm(AlarmSign.RA_ACTION);
        assertEquals(TWO_HOURS, poll.interval);
        // A first trigger more than two hours minus one minute ahead means boot schedules the next
        // poll a full interval away, not at once; the minute covers the time the broadcast took.
        assertTrue(poll.triggerAtTime > System.currentTimeMillis() + TWO_HOURS - 60000);
    }

    @Test
    public void tapOpensSplashWithTheMessage() throws Exception {
        TestApp.home();
        atHour(12);
        LocalDateTime now = LocalDateTime.now();
        StubServer.addPush("21", "url", "天天红包", "点我看看", "", now.minusHours(1), now.plusHours(1));
        shadowOf(alarmManager()).fireAlarm(alarm(AlarmSign.RA_ACTION));
        TestApp.until(() -> shown().size() == 1);
        // 下一次轮询只有另一条消息：先弹的那条点开仍是它自己
        StubServer.clearPushes();
        StubServer.addPush("22", "url", "天天红包", "下午茶红包", "", now.minusHours(1), now.plusHours(1));
        shadowOf(alarmManager()).fireAlarm(alarm(AlarmSign.RA_ACTION));
        TestApp.until(() -> shown().size() == 2);

        // Only the notification reading "点我看看" is tapped.
        for (Notification n : notifications()) {
            if ("点我看看".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                n.contentIntent.send();
            }
        }
        SplashActivity splash = TestApp.next(SplashActivity.class);
        PushMessage from = (PushMessage) splash.getIntent().getSerializableExtra(Peripheryable.KeyName);
        assertEquals("21", from.getId());
        assertEquals("点我看看", from.message);
        assertEquals(String.valueOf(Peripheryable.KeyPush), splash.getSourceType());
        // By the end of this wait the splash has moved on to MainActivity.
        TestApp.pass(600);
        assertNotNull(TestApp.next(MainActivity.class));
    }

    @Test
    public void wifiNoticeOnceADayWhenPrizeWifiIsNear() throws Exception {
        TestApp.home();
        // Reaching home only records the start request; building the service from that intent
        // below is what creates it under Robolectric.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScanWifiService.class.getName(), started.getComponent().getClassName());
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // No network here has the prize name, so no notice is shown after the 300 ms wait.
        shadowOf(wifi).setScanResults(Arrays.asList(network("ChinaNet")));
        scanWifi = Robolectric.buildService(ScanWifiService.class, started).create();
        Thread.sleep(300);
        assertEquals(0, shown().size());

        shadowOf(wifi).setScanResults(Arrays.asList(network("ChinaNet"), network("天天红包 免费极速")));
        // 扫描线程先弹通知，再记下今天
        TestApp.until(() -> shown().size() == 1
                && DateUtil.getYearConcatDay().equals(PreferencesUtils.getString("scan_wifi_day")));
        assertEquals(Arrays.asList("附近有免费极速Wi-Fi，今天还有3次摇红包机会，快来摇一摇！"), shown());
        // 800 is the request code of the notice's content PendingIntent.
        assertEquals(800, shadowOf(notifications().get(0).contentIntent).getRequestCode());
        // 下一轮扫描还看得到，但今天已经提示过
        Thread.sleep(2500);
        // The text is asked for only once: the later scan sees the network but skips the notice.
        assertEquals(1, StubServer.hits(WIFI_PUSH));
        assertEquals(1, shown().size());
    }

    @Test
    public void wifiNoticeFallsBackToBuiltInText() throws Exception {
        TestApp.home();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Arrays.asList(network("天天红包 免费极速")));
        // 服务端不在
        StubServer.stop();
        scanWifi = Robolectric.buildService(ScanWifiService.class, shadowOf(app).getNextStartedService()).create();
        TestApp.until(() -> shown().size() == 1
                && DateUtil.getYearConcatDay().equals(PreferencesUtils.getString("scan_wifi_day")));
        // Restarted before the assertions, so a failing check does not leave the server down for
        // later tests.
        StubServer.start();
        assertEquals(Arrays.asList("一大波红包来袭，快来摇一摇！"), shown());

        // 第二天，没网：不问服务端，也是内置的话
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A stored day in the past makes the service treat today as not yet notified, so a second
        // notice follows while offline.
        PreferencesUtils.putString("scan_wifi_day", "20000101");
        TestApp.until(() -> shown().size() == 2);
        assertEquals(Arrays.asList("一大波红包来袭，快来摇一摇！", "一大波红包来袭，快来摇一摇！"), shown());
        assertEquals(0, StubServer.hits(WIFI_PUSH));
    }

    // ---- helpers ----

    /** Sets the default time zone so that the local clock now reads the given hour, as Date.getHours reads it. */
    private static void atHour(int hour) {
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset falls in −12..+11 hours. For hour 3 at 20:00 UTC, floorMod(3 − 20 + 12, 24) −
        // 12 = 19 − 12 = +7, and 20 + 7 reads 03:00 the next day; for hour 12 at 00:00 UTC,
        // floorMod(24, 24) − 12 = −12, giving 12:00 the day before.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(hour - utc + 12, 24) - 12)));
    }

    private AlarmManager alarmManager() {
        return app.getSystemService(AlarmManager.class);
    }

    /** The scheduled alarm whose broadcast has this action. */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Returns the first alarm whose saved intent has the action; the AssertionError below
            // fails the test when none does.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The text of each notification shown, sorted; a picture notification (its own layout) reads "[图片]". */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications()) {
            // A notification with its own contentView and no EXTRA_TEXT counts as a picture one;
            // all others give their text, or "null" when there is none.
            texts.add(n.contentView != null && n.extras.getCharSequence(Notification.EXTRA_TEXT) == null ? "[图片]"
                    : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        // Sorting makes the comparisons independent of the order the app posted in.
        Collections.sort(texts);
        return texts;
    }

    private static android.net.wifi.ScanResult network(String ssid) {
        // Only the SSID varies between calls; BSSID, empty capabilities, −50 dBm level and 2412
        // MHz frequency are the same for every network.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412);
    }

    /** Waits for the condition, then lets the app finish what the answer started. */
    private static void settle(java.util.function.BooleanSupplier condition) {
        TestApp.until(condition);
        // Three rounds of main-looper passes and 200 ms sleeps, then a last pass, give background
        // work started by the answer time to post back and run before the caller asserts.
        for (int i = 0; i < 3; i++) {
            TestApp.pass(100);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Rethrown unchecked because settle declares no checked exception.
                throw new AssertionError(e);
            }
        }
        TestApp.pass(100);
    }
}
