/*
 * Drives the app under Robolectric the way a user and the Android system would. setUp must run
 * before each test, because the database, the cookie store and StubServer outlive a single test.
 * home then launches through the splash screen, and next turns each activity the app started into
 * a running one. Network replies reach the main looper from worker threads, so every wait for them
 * goes through until, which idles the looper and polls a condition for up to 15 seconds of real
 * time. pass only moves the looper's clock forward, for timed UI steps such as delays and
 * animations.
 */
package com.garlavik.hongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.Database;
import com.garlavik.framework.store.DB.DatabaseManager;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.DB.beans.UserTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.activities.MainActivity;
import com.garlavik.hongbao.activities.SplashActivity;
import com.garlavik.hongbao.activities.UserLoginActivity;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.views.ShakeDialog;
import com.garlavik.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part in tests: permissions, the server stand-in, time passing, starting the screens the app asks for, and the user's common steps. */
public class TestApp {

    /**
     * A fresh install: grants what the manifest asks for, starts the server stand-in with fresh state,
     * and clears the stored user and cookies, which the process-wide database and HTTP client keep
     * from an earlier test. Adds the phone's accelerometer, which Robolectric leaves out.
     */
    public static void setUp() {
        // Both permissions are granted before any activity is built, so screens that check them
        // find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Some tests stop and restart the server partway through, so each setUp starts it again
        // before resetting it.
        StubServer.start();
        StubServer.reset();
        // getInstance is called only for its side effect, before the raw DELETE statements below
        // run against these two tables.
        UserTable.getInstance();
        CookieTable.getInstance();
        // This is the database the app opens by default, so the deletes reach the rows the app
        // reads at launch.
        Database db = DatabaseManager.getInstance().openDatabase(AppConfig.DEFAULT_DATABASE);
        db.execSql("DELETE FROM " + UserTable.TABLE_NAME);
        db.execSql("DELETE FROM " + CookieTable.TABLE_NAME);
        // The table row and the client's in-memory store are separate, and both are cleared so
        // that neither keeps an earlier test's session.
        NetworkService.getInstance().getHttpClient().getCookieStore().clear();
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The guard means repeated setUp calls never add a second accelerometer; shake sends its
        // events from whatever getDefaultSensor returns.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
    }

    /** Launches the app as a returning user (guide seen) and returns the home screen it opens. */
    public static MainActivity home() {
        // pass(600) advances the looper so any timed step of the splash screen runs; next then
        // fails unless MainActivity was the activity started last.
        PreferencesUtils.putString("has_guide", "true");
        Robolectric.buildActivity(SplashActivity.class).setup();
        pass(600);
        return next(MainActivity.class);
    }

    /** Opens home's side menu and lets it slide out. */
    public static void openMenu(MainActivity main) {
        main.findViewById(R.id.leftButton).performClick();
        // A second of looper time lets the menu slide fully out, so its items can be clicked
        // afterwards.
        pass(1000);
    }

    /** Logs in on the login screen the app just opened and hands its result back to the caller. */
    public static void logIn(Activity caller, String name, String password) {
        // The caller must already have triggered the start of the login screen; next asserts that
        // it was the activity started last.
        UserLoginActivity login = next(UserLoginActivity.class);
        type(login, R.id.edit_usename, name);
        type(login, R.id.edit_passwrod, password);
        login.findViewById(R.id.btn_login).performClick();
        // Login answers over the network, so the looper is driven until the screen finishes
        // itself. returnTo then delivers its result code and data to the caller's
        // onActivityResult.
        until(login::isFinishing);
        returnTo(caller, login);
    }

    /** A user who registered with this phone number earlier (as the register screen does it) and is still logged in. */
    public static void register(String phone, String password) {
        // init runs first because getNetwork is read right after it, and register may be called
        // before any screen has been launched.
        Tao800API.init();
        // A one-slot array lets the anonymous callbacks write the outcome, since lambdas and inner
        // classes can only capture effectively final locals. Null means no answer yet. A callback
        // that passes a null message leaves the slot unset, and until then times out.
        String[] answer = new String[1];
        Session2.getVerifyCode(Tao800API.getNetwork().PASSPORT_GET_VERIFY_CODE_HTTPS,
                requester("phone_number", phone, "registered", "false"), new Session2.IGetVerifyCode() {
                    public void onSuccess(String result) { answer[0] = "ok"; }
                    public void onFail(String message) { answer[0] = message; }
                    public void connectTimeout() { answer[0] = "timeout"; }
                    public void onHadAccountWithPhone(String message) { answer[0] = message; }
                });
        until(() -> answer[0] != null);
        // The slot is cleared so that the second wait sees the register answer and not the code
        // request's answer.
        answer[0] = null;
        // The code comes from StubServer's record of the request above, so the two calls must stay
        // in this order. lastSmsCode is read when the parameters are built, before doRegister
        // runs.
        Session2.doRegister(Tao800API.getNetwork().PASSPORT_REGISTER_URL_HTTPS,
                requester("phone_number", phone, "phone_confirmation", StubServer.lastSmsCode(phone),
                        "password", password, "password_confirmation", password, "agreement", "true",
                        "domain", FaceHttpParamBuilder.DOMAIN, "auto_login", "true"), new Session2.IBaseCallBack() {
                    public void onSuccess(String result) { answer[0] = "ok"; }
                    public void onFail(String message) { answer[0] = message; }
                    public void connectTimeout() { answer[0] = "timeout"; }
                });
        until(() -> answer[0] != null);
        // A failure message or "timeout" fails the test here, with that text shown as the actual
        // value.
        assertEquals("ok", answer[0]);
    }

    /** Shakes the phone hard: the accelerometer reports it to the screen listening. */
    public static void shake() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The event goes straight to the registered listeners. If no screen has registered one, it
        // goes nowhere and nothing fails here. System.nanoTime gives each shake a later timestamp
        // than the one before.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{18f, 3f, 9.8f}).setTimestamp(System.nanoTime()).build());
    }

    /** Shakes for the prize the server will give (0 for none) and returns the result dialog. */
    public static ShakeDialog shake(int price) {
        // The prize is set before the shake because the app's request to the server follows the
        // shake.
        StubServer.setNextPrize(price);
        shake();
        return shakeDialog();
    }

    /** Waits for the shake's result dialog: the app asks the server a second after the shake. */
    public static ShakeDialog shakeDialog() {
        // pass moves the looper clock past that second so the delayed request is sent. until then
        // waits in real time for the reply to show the dialog.
        pass(1000);
        // Both checks are needed: the latest dialog may be an earlier one, or a ShakeDialog that
        // has already been dismissed.
        until(() -> ShadowDialog.getLatestDialog() instanceof ShakeDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ShakeDialog) ShadowDialog.getLatestDialog();
    }

    /** A started activity has finished: the system hands its result back to the activity that started it. */
    public static void returnTo(Activity caller, Activity started) {
        // Only a finished activity has a final result, so calling this before the started screen
        // has finished fails here.
        assertTrue(started.isFinishing());
        // receiveResult matches started's intent against the one the caller passed to
        // startActivityForResult to find the request code. It then calls the caller's
        // onActivityResult with the result code and data.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /**
     * setText fires the field's text watchers just as typing would, so the screen's listeners
     * react.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has this id; the overloads below behave the same way.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of that type in the tree under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, and the search goes depth-first in child order, so the first
        // match in layout order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a leaf that does not match, or for a group with no matching descendant.
        return null;
    }

    /** Runs the main looper until a condition holds: network callbacks arrive there from worker threads. */
    public static void until(BooleanSupplier condition) {
        // The deadline is in real milliseconds, not looper time, because worker threads run on the
        // real clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs everything already due on the main looper without advancing its clock,
            // which delivers callbacks that worker threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short real sleep gives worker threads time to post. The condition is always
            // checked once after the final idle, before the timeout error is thrown.
            sleep(20);
        }
    }

    /** Lets the given time pass on the main looper. */
    public static void pass(long millis) {
        // idleFor advances the looper clock and runs the tasks that fall due along the way. It
        // never waits for worker threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper for this much real time: for answers from worker threads that may or may not come. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition only turns true once the time has passed, so the looper keeps being idled
        // every 20 ms until then. A duration over until's 15 seconds throws the timeout error.
        until(() -> System.currentTimeMillis() > end);
    }

    /** Builds the activity the app started last, as the system would, after checking its class. */
    public static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity consumes the most recent intent, so a second call returns the one
        // started before it, or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the returned
        // screen is on display with the app's own intent and extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The deals the grid shows, in order (header, footer and filler cells have no item). */
    public static List<Goods_4> deals(HeaderGridView grid) {
        // getItem is called twice per position, and the cast fails if a non-null item is not a
        // Goods_4.
        List<Goods_4> deals = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) != null) {
                deals.add((Goods_4) grid.getAdapter().getItem(i));
            }
        }
        return deals;
    }

    /** Swipes up until the grid's last cell is on screen, or a swipe's wait brought a new page. */
    public static void scrollToEnd(PullToRefreshHeaderGridView_3 pull) {
        // Counts and positions are read from the inner grid, while the swipes go to the
        // pull-to-refresh wrapper around it.
        HeaderGridView grid = pull.getRefreshableView();
        int count;
        // The loop stops once the count has grown, meaning a page arrived during a swipe's
        // two-second wait, or once the last adapter position is visible.
        do {
            count = grid.getCount();
            // The drag runs from 80% to 20% of the wrapper's height. On an 800-pixel view, y goes
            // from 640 to 160, an upward drag that moves the grid toward its end.
            swipe(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.2f);
        } while (grid.getCount() == count && grid.getLastVisiblePosition() < grid.getCount() - 1);
    }

    /** A quick finger drag (a fling) from one height to another, then lets the view settle. */
    public static void swipe(View view, float fromY, float toY) {
        // The first event's time doubles as the down time that every later event shares, which
        // marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 10 ms apart split the drag evenly: from 640 to 160, move i lands at 640 - 48·i
        // and reaches 160 at i = 10, 100 ms in.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts at 110 ms, 10 ms after the last move, so the whole drag is short and
        // fast.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, toY, 0));
        // Two seconds of looper time let the fling, and any loading it starts, settle before the
        // caller reads the grid.
        pass(2000);
    }

    /**
     * Arguments alternate key then value. An odd count throws ArrayIndexOutOfBoundsException at
     * the last key, and a repeated key keeps the later value.
     */
    private static HttpRequester requester(String... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpRequester requester = new HttpRequester();
        requester.setParams(params);
        return requester;
    }

    private static void sleep(long millis) {
        try {
            // An interruption becomes a test failure instead of being swallowed.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
