/*
 * Drives the side menu's feedback and about screens and the update check, through real clicks on
 * MainActivity and its dialogs, against StubServer. The check runs by itself when home starts and
 * again from the menu's update item. Helpers wait for the UpdateDialog, for the install intent the
 * download hands over, and for the download notification, which they inflate from its RemoteViews.
 * Each test begins from TestApp.setUp(), and a test that stops StubServer starts it again before
 * it ends.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.views.UpdateDialog;
import com.garlavik.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

/** Feedback and about from the side menu, and the update check at home's start and from the menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutUpdateTest {

    /**
     * Application context used to read string resources and the notification service in the
     * instance helpers.
     */
    private Context app;

    @Before
    public void setUp() {
        TestApp.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- jobs ----

    @Test
    public void feedbackIsSentAndClosesTheScreen() {
        MainActivity main = TestApp.home();
        openMenu(main);
        main.findViewById(R.id.menu_my_fankui).performClick();
        FeedBackActivity feedback = TestApp.next(FeedBackActivity.class);
        TestApp.type(feedback, R.id.edit_feedback_content, "摇不出红包");
        TestApp.type(feedback, R.id.edit_feedback_contact, "13800001111");
        feedback.findViewById(R.id.btn_send).performClick();
        // The sending toast appears at once on click, before the request returns; the success
        // toast replaces it only once the screen is finishing.
        assertEquals("发送中...", ShadowToast.getTextOfLatestToast());
        TestApp.until(feedback::isFinishing);
        assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
        // 替身验过签名才会存下
        assertEquals("摇不出红包", StubServer.lastFeedback());
    }

    @Test
    public void aboutShowsTheVersionAndLeadsToFeedback() {
        MainActivity main = TestApp.home();
        openMenu(main);
        main.findViewById(R.id.menu_guanyu).performClick();
        OptionsActivity about = TestApp.next(OptionsActivity.class);
        assertEquals("Android V1.0", TestApp.text(about, R.id.tv_app_version));
        about.findViewById(R.id.tv_feedback).performClick();
        TestApp.next(FeedBackActivity.class);
        // Opening feedback from about closes the about screen, so the back arrow is checked on a
        // second about screen opened from the menu.
        assertTrue(about.isFinishing());

        // 标题栏的返回键关闭本页
        main.findViewById(R.id.menu_guanyu).performClick();
        OptionsActivity again = TestApp.next(OptionsActivity.class);
        again.findViewById(R.id.img_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void newerVersionAtStartIsDownloadedAndInstalled() {
        // The Java literal holds a backslash followed by n, and the dialog text checked below
        // holds a real line break, so the app turns the two-character sequence into a newline.
        StubServer.setVersion(2, "2.0", "修复了摇一摇\\n新增红包提醒", false);
        MainActivity main = TestApp.home();
        UpdateDialog dialog = updateDialog();
        assertEquals("修复了摇一摇\n新增红包提醒", text(dialog, R.id.tv_dialog_description));
        // The don't-remind checkbox is shown for an optional update; the forced case below checks
        // that it is hidden.
        assertTrue(dialog.findViewById(R.id.check_no_notice).isShown());

        dialog.findViewById(R.id.tv_ensure).performClick();
        assertFalse(dialog.isShowing());
        Intent install = awaitInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("zhe800.apk", apk.getName());
        // Reading version.txt from inside the installed file proves it is the version-2 package
        // the server now offers, not some earlier download.
        assertEquals("2.0", entry(apk, "version.txt"));
        // The download keeps running after the install intent goes out, so the test waits for the
        // notification to report success before it checks for a full progress bar.
        TestApp.until(() -> app.getString(R.string.update_success).equals(downloadText()));
        assertEquals(100, ((ProgressBar) notificationView().findViewById(R.id.down_pb)).getProgress());
        assertFalse(main.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void feedbackChecksAndNetworkFailure() {
        MainActivity main = TestApp.home();
        openMenu(main);
        main.findViewById(R.id.menu_my_fankui).performClick();
        FeedBackActivity feedback = TestApp.next(FeedBackActivity.class);
        // 依次检查内容、联系方式、联系方式格式，不合格只弹框不发送
        String[][] cases = {{" ", "13800001111", feedback.getString(R.string.content_can_not_empty)},
                {"摇不出红包", "", feedback.getString(R.string.contact_can_not_empty)},
                {"摇不出红包", "abc", feedback.getString(R.string.contact_bad_format)}};
        for (String[] c : cases) {
            TestApp.type(feedback, R.id.edit_feedback_content, c[0]);
            TestApp.type(feedback, R.id.edit_feedback_contact, c[1]);
            feedback.findViewById(R.id.btn_send).performClick();
            assertEquals(c[2], text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message_no_title));
        }
        // Simulated time moves on so that a send, had one been queued, would have reached the
        // server before the hit count is read.
        TestApp.pass(1000);
        assertEquals(0, StubServer.hits("/user/feedback"));

        // 连不上服务器：提示网络错误，留在本页，之后能再发
        StubServer.stop();
        // Only the contact changes; the content keeps the last case's text, and an email address
        // passes the format check that "abc" failed.
        TestApp.type(feedback, R.id.edit_feedback_contact, "user@mail.example.com");
        feedback.findViewById(R.id.btn_send).performClick();
        TestApp.until(() -> feedback.getString(R.string.label_net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        StubServer.start();
        // The same fields are sent again once the server is back, showing that the failed attempt
        // left the screen able to send.
        feedback.findViewById(R.id.btn_send).performClick();
        TestApp.until(feedback::isFinishing);
        assertEquals("摇不出红包", StubServer.lastFeedback());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndClosesTheApp() {
        StubServer.setVersion(2, "2.0", "必须升级", true);
        MainActivity main = TestApp.home();
        UpdateDialog dialog = updateDialog();
        assertFalse(dialog.findViewById(R.id.check_no_notice).isShown());
        // Back on a forced update leaves the dialog showing, so its only ways out are update or
        // cancel.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(main.isFinishing());
        // Cancelling a forced update closes home without starting any other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 再启动后点更新：应用关闭；下载失败时通知说失败，不去安装
        MainActivity again = TestApp.home();
        dialog = updateDialog();
        // The server is stopped before update is clicked, so the download fails while the app is
        // already closing.
        StubServer.stop();
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertTrue(again.isFinishing());
        TestApp.until(() -> app.getString(R.string.update_failure).equals(downloadText()));
        // A failed download never starts the installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        StubServer.start();
    }

    @Test
    public void dontRemindSilencesLaterChecksExceptForcedOnes() {
        StubServer.setVersion(2, "2.0", "新版本", false);
        TestApp.home();
        UpdateDialog dialog = updateDialog();
        ((CheckBox) dialog.findViewById(R.id.check_no_notice)).setChecked(true);
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Ticking don't-remind and cancelling stores the installed version name, "1.0", under this
        // key.
        assertEquals("1.0", PreferencesUtils.getString("no_update_notice_tag"));

        // 下次启动（静默）：既没有更新框也没有"已是最新"
        ShadowDialog.reset();
        ShadowToast.reset();
        MainActivity main = TestApp.home();
        // Two hits on the config endpoint, one per launch, prove the second launch did run the
        // check; it only stayed silent.
        TestApp.until(() -> StubServer.hits("/api/checkconfig/v3") == 2);
        TestApp.pass(1000);
        // Neither an update dialog nor an up-to-date toast appears, because both caches were reset
        // just before this launch.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertNull(ShadowToast.getTextOfLatestToast());

        // 手动检查：说已是最新
        openMenu(main);
        main.findViewById(R.id.menu_gengxin).performClick();
        TestApp.until(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // 强制升级不受"不再提示"影响
        StubServer.setVersion(3, "3.0", "必须升级", true);
        TestApp.pass(5000);
        main.findViewById(R.id.menu_gengxin).performClick();
        // Version 3 is forced, so the stored don't-remind value does not stop its dialog from the
        // menu.
        assertEquals("必须升级", text(updateDialog(), R.id.tv_dialog_description));
    }

    // ---- 帮手 ----

    private static void openMenu(MainActivity main) {
        // The menu opens through home's left button, and the 1000 ms lets it finish sliding open.
        main.findViewById(R.id.leftButton).performClick();
        TestApp.pass(1000);
    }

    /** Waits for the update dialog the check shows. */
    private static UpdateDialog updateDialog() {
        // The check is asynchronous, so the dialog is taken only once it is both the latest dialog
        // and showing.
        TestApp.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the downloader to hand the file to the installer. */
    private static Intent awaitInstall() {
        Intent[] started = new Intent[1];
        // The lambda cannot assign a local variable, so the started intent is kept in a
        // one-element array; each poll pulls the next started activity.
        TestApp.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }

    /** The download notification's view as the status bar would draw it, or null before there is one. */
    private View notificationView() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // At most one notification may exist, so the first one is always the download
        // notification.
        assertTrue(all.size() <= 1);
        // Applying the RemoteViews into a new FrameLayout inflates a real view tree, whose text
        // and progress the callers read.
        return all.isEmpty() ? null : all.get(0).contentView.apply(app, new FrameLayout(app));
    }

    private String downloadText() {
        View shown = notificationView();
        // Null until a notification exists, so the waits that compare against it simply keep
        // polling.
        return shown == null ? null : ((TextView) shown.findViewById(R.id.down_tv)).getText().toString();
    }

    private static String entry(File zip, String name) {
        try (ZipFile file = new ZipFile(zip)) {
            // The named entry is read in full and decoded as UTF-8.
            return new String(file.getInputStream(file.getEntry(name)).readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            // An I/O error becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }
}
