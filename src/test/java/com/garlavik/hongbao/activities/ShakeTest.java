/*
 * Covers shaking for a red packet on home: the logged-out prize request and its dialog, the chance
 * counter, failures with no network, no server or no chances left, claiming a prize through login
 * and an SMS code for prizes of 5 or more, and sharing through the WeChat SDK for one extra
 * chance. StubServer sets the next prize, the daily chances and the verify switch, and counts hits
 * per path. Helpers read HongBaoUtil's private sound pool by reflection, click share targets and
 * feed back a WeChat response through WXEntryActivity. receiveSms broadcasts a raw 3gpp SMS PDU so
 * that the verify dialog can fill in the code itself.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.thirdparty.HbShareDialog;
import com.garlavik.hongbao.util.HongBaoUtil;
import com.garlavik.hongbao.views.CommonDialog;
import com.garlavik.hongbao.views.ShakeDialog;
import com.garlavik.hongbao.views.VerifyCodeDialog;
import com.garlavik.hongbao.wxapi.WXEntryActivity;
import com.garlavik.stub.StubServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Shaking the phone on the home screen for a red packet: prize, claim, verify code, share and its reward. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    private static final String PHONE = "13800005555";
    private static final String PASSWORD = "secret1";
    /**
     * Path the logged-out shake calls; counting its hits shows whether a shake reached the server.
     */
    private static final String NOT_LOGIN = "/api/v1/shakeprizenotlogin";

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void shakeLoggedOutShowsPrizeOrServerText() throws Exception {
        MainActivity main = home();
        // Clearing the played sounds first means the shake sound checked below comes from this
        // shake alone.
        shadowOf(soundPool()).clearPlayed();
        StubServer.setNextPrize(2);
        TestApp.shake();
        assertNotNull(main.findViewById(R.id.phone).getAnimation());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.shake_voice));
        // The success sound waits for the result, so right after the shake only the shake sound
        // has played.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.success_voice));

        ShakeDialog dialog = TestApp.shakeDialog();
        assertEquals("摇中￥2红包", TestApp.text(dialog, R.id.tv_shake_win));
        assertEquals("领取", TestApp.text(dialog, R.id.tv_win_positive));
        // One shake uses one chance: 3 becomes 2, and the prize-less shake below takes it to 1.
        assertEquals("2", TestApp.text(main, R.id.remain_count));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.success_voice));

        dialog.findViewById(R.id.iv_close_dialog).performClick();
        dialog = TestApp.shake(0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlayout_shake_waring).getVisibility());
        assertEquals("很遗憾，这次没有摇到红包", TestApp.text(dialog, R.id.tv_shake_waring));
        assertEquals("1", TestApp.text(main, R.id.remain_count));
        // Both shakes, the 2 prize and the empty one, went through the logged-out path.
        assertEquals(2, StubServer.hits(NOT_LOGIN));
    }

    @Test
    public void shakeWithoutNetworkServerOrChancesSendsNothing() throws Exception {
        StubServer.setDailyChances(1);
        // With one daily chance, home shows "1" before any shake.
        MainActivity main = home("1");

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.shake();
        // With no network the shake answers with a local dialog and no request; the saved network
        // is put back straight after.
        assertEquals(main.getString(R.string.app_has_no_net_error), commonDialogText());
        shadowOf(cm).setActiveNetworkInfo(online);

        // 服务端不在：网络错误框，机会没用掉
        StubServer.stop();
        TestApp.shake();
        TestApp.pass(1000);
        TestApp.until(() -> main.getString(R.string.app_net_error).equals(commonDialogText()));
        StubServer.start();
        // The failed server request left the one chance unused.
        assertEquals("1", TestApp.text(main, R.id.remain_count));

        // This shake uses the last chance, and home then shows its chances-used-up view.
        TestApp.shake(2).findViewById(R.id.iv_close_dialog).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.count_out).getVisibility());

        // 今天的机会用光了：本地就答，不再问服务端（哪怕服务端又给了机会）
        StubServer.setDailyChances(5);
        TestApp.shake();
        ShakeDialog dialog = (ShakeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("机会已经用光，请明天再来", TestApp.text(dialog, R.id.tv_shake_waring));
        TestApp.pass(1000);
        // A real-time pause between simulated steps gives any background request time to arrive
        // before the hit count is read; only the earlier successful shake counted.
        Thread.sleep(300);
        TestApp.pass(100);
        assertEquals(1, StubServer.hits(NOT_LOGIN));
        assertEquals("机会已经用光，请明天再来", TestApp.text(dialog, R.id.tv_shake_waring));
    }

    @Test
    public void claimLeadsToLoginThenAddsPrizeToTotal() {
        StubServer.addPhoneUser(PHONE, PASSWORD);
        // 开关开着，但不到 5 元的奖不要验证码
        StubServer.setVerifySwitch(true);
        MainActivity main = home();
        ShakeDialog dialog = TestApp.shake(2);
        dialog.findViewById(R.id.tv_win_positive).performClick();
        // Claiming while logged out closes the prize dialog and leads to login.
        assertFalse(dialog.isShowing());

        TestApp.logIn(main, PHONE, PASSWORD);
        // 登录后几个带头部数字的应答先后不定，后到的覆盖先到的：等服务端记下领奖，再像下次启动那样打开首页
        TestApp.until(() -> StubServer.hits("/api/v1/addprize") == 1);
        // 领奖占用账号当天的一次机会
        MainActivity next = home("2");
        TestApp.until(() -> "2".equals(TestApp.text(next, R.id.havemoney)));
        assertEquals(View.VISIBLE, next.findViewById(R.id.havemoney).getVisibility());
        assertEquals(1, StubServer.hits("/api/v1/addprize"));
        // The claimed 2 is also stored locally as the user's total.
        assertEquals(2, PreferencesUtils.getInteger("user_total_price"));
    }

    @Test
    public void claimOfFiveAsksForSmsCode() {
        StubServer.addPhoneUser(PHONE, PASSWORD);
        StubServer.setVerifySwitch(true);
        MainActivity main = home();
        TestApp.shake(5).findViewById(R.id.tv_win_positive).performClick();
        TestApp.logIn(main, PHONE, PASSWORD);

        VerifyCodeDialog dialog = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PHONE, TestApp.text(dialog, R.id.tv_verify_code_phone));
        dialog.findViewById(R.id.tv_ensure).performClick();
        // An empty code is refused locally before any request.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btn_main_verify_code).performClick();
        TestApp.until(() -> main.getString(R.string.regist_get_verify_code_ok).equals(ShadowToast.getTextOfLatestToast()));
        String code = StubServer.lastSmsCode(PHONE);
        assertNotNull(code);

        EditText input = dialog.findViewById(R.id.ed_verify_dialog_code);
        // Picks a wrong code that never matches the real one: if the server sent "000000" the test
        // enters "111111", otherwise "000000".
        input.setText(code.equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.tv_ensure).performClick();
        TestApp.until(() -> "验证码错误，请检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // A wrong code leaves the dialog open and adds nothing to the total.
        assertEquals(0, PreferencesUtils.getInteger("user_total_price"));

        // 短信到了，验证码自己填进去
        receiveSms("【天天红包】您的领奖验证码是" + code + "，请勿告诉他人");
        assertEquals(code, input.getText().toString());
        dialog.findViewById(R.id.tv_ensure).performClick();
        TestApp.until(() -> !dialog.isShowing());
        // After a correct code the 5 prize shows on home.
        TestApp.until(() -> "5".equals(TestApp.text(main, R.id.havemoney)));
    }

    @Test
    public void smsCodeCountsDownAfterTheDialogIsShownAgain() {
        StubServer.addPhoneUser(PHONE, PASSWORD);
        StubServer.setVerifySwitch(true);
        MainActivity main = home();
        TestApp.shake(5).findViewById(R.id.tv_win_positive).performClick();
        TestApp.logIn(main, PHONE, PASSWORD);
        VerifyCodeDialog dialog = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        // 同一个验证码框关掉再打开（每次显示后的下一帧窗口才挂上）
        TestApp.pass(100);
        // The dialog is dismissed and shown again as the same instance, so the countdown must work
        // on a re-shown window, not only on the first one.
        dialog.disMissDialog();
        dialog.show();
        TestApp.pass(100);
        TextView codeButton = dialog.findViewById(R.id.btn_main_verify_code);
        codeButton.performClick();
        // The button's text turns into seconds, such as "12s", once the countdown starts.
        TestApp.until(() -> codeButton.getText().toString().matches("\\d+s"));
    }

    @Test
    public void shakeLoggedInAddsPrizeAtOnce() {
        // Registering leaves the user logged in, so shakes take the logged-in path.
        TestApp.register(PHONE, PASSWORD);
        MainActivity main = home();
        TestApp.until(() -> "0".equals(TestApp.text(main, R.id.havemoney)));

        ShakeDialog dialog = TestApp.shake(10);
        assertEquals("摇中￥10红包", TestApp.text(dialog, R.id.tv_shake_win));
        assertEquals("告诉好友", TestApp.text(dialog, R.id.tv_win_positive));
        // When logged in the prize is added at once, with no claim step, and the button reads tell
        // friends.
        assertEquals("10", TestApp.text(main, R.id.havemoney));
        assertEquals("2", TestApp.text(main, R.id.remain_count));
        assertEquals(1, StubServer.hits("/api/v1/shakeprize"));
        assertEquals(0, StubServer.hits(NOT_LOGIN));
    }

    @Test
    public void shareThroughWeChatGivesOneExtraChanceOnce() {
        TestApp.register(PHONE, PASSWORD);
        MainActivity main = home();
        TestApp.until(() -> "0".equals(TestApp.text(main, R.id.havemoney)));
        TestApp.shake(1).findViewById(R.id.tv_win_positive).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.share_tip_tv).getVisibility());

        // 告诉好友：分享给微信好友，用户在微信里取消了
        SendMessageToWX.Req req = shareToWeChat("微信好友");
        // The friend target gives scene 0, unlike the timeline constant checked for the moments
        // target below.
        assertEquals(0, req.scene);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The shared link starts with the app's download URL and carries an mId parameter; the url
        // is the failure message.
        assertTrue(url, url.startsWith(Tao800API.getNetwork().APP_DOWNLOAD_URL) && url.contains("mId="));
        assertEquals(main.getString(R.string.shake_share_tip), req.message.description);
        weChatAnswers(-2);
        // A cancelled share (-2) reports nothing to the server.
        assertEquals(0, StubServer.hits("/api/v1/shareprize"));

        // 再分享一次，这次分享成功：多一次机会
        main.findViewById(R.id.shares).performClick();
        shareToWeChat("微信好友");
        weChatAnswers(0);
        TestApp.until(() -> "您已分享成功并获得一次摇一摇机会！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.hits("/api/v1/shareprize"));
        // 3 chances, minus 1 for the shake, plus 1 for the first successful share, gives 3.
        assertEquals("3", TestApp.text(main, R.id.remain_count));
        assertEquals(View.GONE, main.findViewById(R.id.share_tip_tv).getVisibility());

        // 朋友圈再分享：只提示，不再多给
        main.findViewById(R.id.shares).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shareToWeChat("微信朋友圈").scene);
        weChatAnswers(0);
        TestApp.until(() -> "您已分享成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A second successful share only shows the plain success toast; the extra chance is given
        // once.
        assertEquals("3", TestApp.text(main, R.id.remain_count));
    }

    // ---- helpers ----

    private static MainActivity home() {
        return home("3");
    }

    // 启动到首页，等头部显示出服务端给的剩余次数
    private static MainActivity home(String remain) {
        MainActivity main = TestApp.home();
        // Home counts as ready only when the header shows the server's remaining chances, so later
        // counts start from a known value.
        TestApp.until(() -> remain.equals(TestApp.text(main, R.id.remain_count)));
        return main;
    }

    private static String commonDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a CommonDialog that is showing, so the waits keep
        // polling until it appears.
        return d instanceof CommonDialog && d.isShowing() ? TestApp.text(d, R.id.tv_dialog_message) : null;
    }

    // HongBaoUtil 的音效池（静态私有）
    private static SoundPool soundPool() throws Exception {
        Field f = HongBaoUtil.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        // The field is static, so it is read with a null instance.
        return (SoundPool) f.get(null);
    }

    // 在分享框里点一个微信目标，等请求交到微信
    private static SendMessageToWX.Req shareToWeChat(String target) {
        HbShareDialog share = (HbShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The number of requests sent before the click marks the index where this share's request
        // will land.
        int sent = WXAPIFactory.SENT_REQS.size();
        // Every touchable in the share dialog is scanned, and a button whose text equals the
        // target is clicked.
        for (View b : share.findViewById(android.R.id.content).getTouchables()) {
            if (b instanceof Button && target.equals(((Button) b).getText().toString())) {
                b.performClick();
            }
        }
        // Choosing a target closes the share dialog before the request goes out.
        assertFalse(share.isShowing());
        TestApp.until(() -> WXAPIFactory.SENT_REQS.size() > sent);
        return (SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(sent);
    }

    // 微信把分享结果交回应用的 WXEntryActivity（0 成功，-2 用户取消）
    private static void weChatAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The response is packed into the intent's extras the way the SDK reads it back, and
        // starting WXEntryActivity with them delivers the result; that activity finishes at once.
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        // Work the entry activity posted to the main looper runs before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 运营商送来一条短信（GSM SMS-DELIVER，UCS2 正文，发送方 10690000）
    private static void receiveSms(String body) {
        // The body is encoded UTF-16 big-endian to match the UCS2 body the header declares; its
        // byte length must fit in the single length byte written last in the header.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{0x00, 0x04, 8, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) text.length});
        pdu.writeBytes(text);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        // The 3gpp format tells the platform how to parse the PDU.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling the main looper runs the broadcast receivers before the caller reads the input.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
