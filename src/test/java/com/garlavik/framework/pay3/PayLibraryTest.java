/*
 * Exercises the pay2 and pay3 libraries as callers use them. setUp adds a phone user to
 * StubServer, logs in through Session2 and waits for isLogin, then builds a plain Activity and a
 * main-looper Handler that records each message as "what:obj" in results. Orders come from
 * order2/order3 with that user's id and token; the Alipay classes and UniPay3 report to the
 * Handler, which await(n) drains, while WeChat and the UnionPay screens are driven through started
 * activities, a broadcast and Robolectric shadows. The answerNext hooks, results list and
 * started-activity queues carry over between steps, so the order of steps within a test matters.
 */
package com.garlavik.framework.pay3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.pay.PayTask;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.base.BaseUser;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.pay2.Order2;
import com.garlavik.framework.pay2.OrderException2;
import com.garlavik.framework.pay2.Pay2;
import com.garlavik.framework.pay2.alipay.plugin.AliPay2;
import com.garlavik.framework.pay2.alipay.plugin.MiniAlipay2;
import com.garlavik.framework.pay2.wxpay.WeiXinPay2;
import com.garlavik.framework.pay3.unipay.UniPay3;
import com.garlavik.framework.pay3.wxapi.WeiXinPay3;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.thirdparty.weixin.Constants;
import com.garlavik.hongbao.thirdparty.weixin.WXAgent;
import com.garlavik.hongbao.wxapi.WXPayEntryActivity;
import com.garlavik.stub.StubServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.mobile.android.nocard.utils.UPPayEngine;
import com.unionpay.uppay.EntryActitivy;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The pay library as its callers use it: orders, pay2/pay3 with Alipay, WeChat and UnionPay, and the UnionPay entry screen. */
@RunWith(RobolectricTestRunner.class)
public class PayLibraryTest {

    private static final String PHONE = "13800001111";

    private Activity caller;
    private BaseUser user;
    /** What the caller's Handler received: "what:obj". */
    private final List<String> results = new ArrayList<String>();
    /**
     * Created in setUp on the main looper; every pay object under test gets it as its callback.
     */
    private Handler callback;

    @Before
    public void setUp() {
        TestApp.setUp();
        Tao800API.init();
        StubServer.addPhoneUser(PHONE, "secret1");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone_number", PHONE);
        params.put("password", "secret1");
        params.put("domain", FaceHttpParamBuilder.DOMAIN);
        HttpRequester requester = new HttpRequester();
        requester.setParams(params);
        // The login callback is left empty; success is detected by polling Session2.isLogin
        // instead.
        Session2.doLogin(Tao800API.getNetwork().PASSPORT_LOGIN_URL_HTTPS, requester, new Session2.IBaseCallBack() {
            public void onSuccess(String result) { }
            public void onFail(String message) { }
            public void connectTimeout() { }
        });
        TestApp.until(Session2::isLogin);
        user = Session2.getLoginUser();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        callback = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what + ":" + msg.obj);
            }
        };
    }

    private Order2 order2(String accessToken, int count) throws OrderException2 {
        // Only user id, access token, product 10001, count and phone vary; the rest is empty or
        // zero, and every order2 uses the Alipay pay method.
        return Order2.createOrder("", user.getId(), accessToken, "10001", count, 0, PHONE, "", "", "", null, "", "",
                Pay2.PAY_METHOD_ALI, 0, "", "", "", "", "");
    }

    /**
     * All values go in as strings, count "1" and score "0" included; a refused order surfaces as
     * OrderException3 carrying the server's message.
     */
    private Order3 order3(String productId, String channel) throws OrderException3 {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(Order3.USER_ID_KEY, user.getId());
        params.put(Order3.ACCESS_TOKEN_KEY, user.getAccessToken());
        params.put(Order3.PRODUCT_ID_KEY, productId);
        params.put(Order3.PAY_CHANNEL_KEY, channel);
        params.put(Order3.COUNT_KEY, "1");
        params.put(Order3.SCORE_KEY, "0");
        return Order3.createOrder(params);
    }

    /** Waits for the caller's Handler to get n messages, returns them and clears them. */
    private List<String> await(int n) {
        // Waits for at least n messages but returns all of them, so an extra message makes the
        // callers' list comparisons fail.
        TestApp.until(() -> results.size() >= n);
        List<String> got = new ArrayList<String>(results);
        results.clear();
        return got;
    }

    @Test
    public void ordersComeBackAndRefusedOnesCarryTheServersMessage() throws Exception {
        Order2 one = order2(user.getAccessToken(), 1);
        Order2 two = order2(user.getAccessToken(), 2);
        assertFalse(one.orderNo.isEmpty());
        assertFalse(one.subject.isEmpty());
        // Total fee scales with count: an order for 2 costs exactly twice an order for 1.
        assertEquals(2 * one.totalFee, two.totalFee);
        Order3 order = order3("10001", Pay3.PAY_METHOD_UNION);
        assertFalse(order.orderNo.isEmpty());
        assertFalse(order.orderNo.equals(one.orderNo) || two.orderNo.equals(one.orderNo));
        assertEquals(Pay3.PAY_METHOD_UNION, order.payChannel);

        try {
            // The token "expired" is refused and the server's message becomes the exception
            // message.
            order2("expired", 1);
            fail();
        } catch (OrderException2 e) {
            assertEquals("登录已失效，请重新登录", e.getMessage());
        }
        try {
            // Product 99999 is unknown, so the pay3 order is refused.
            order3("99999", Pay3.PAY_METHOD_UNION);
            fail();
        } catch (OrderException3 e) {
            assertEquals("商品不存在", e.getMessage());
        }
    }

    @Test
    public void eachWayAnswersUnpaidAndTheCallerGetsTheCancel() throws Exception {
        // 支付宝：安全支付服务与内嵌控件都答用户取消
        AliPay2 service = new AliPay2(caller);
        service.setCallback(callback);
        service.pay(order2(user.getAccessToken(), 1));
        // Each pay reports two messages: what 0 with a null obj first, then the outcome, here 3
        // with the cancel text.
        assertEquals(Arrays.asList("0:null", "3:用户中途取消"), await(2));
        // 没有安装安全支付服务：绑不上时不等连接，调用方得到失败
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IAlixPay.class.getName());
        // Reuses the same AliPay2 instance; the outcome now arrives as what 2 with the
        // not-installed message.
        service.pay(order2(user.getAccessToken(), 1));
        assertEquals(Arrays.asList("0:null", "2:未安装支付宝安全支付服务"), await(2));
        MiniAlipay2 mini = new MiniAlipay2(caller);
        mini.setCallback(callback);
        mini.pay(order2(user.getAccessToken(), 1));
        assertEquals(Arrays.asList("0:null", "3:用户中途取消"), await(2));

        // 微信：请求交给微信；微信把用户取消的结果送回应用的 WXPayEntryActivity，由它广播给调用方
        final String[] broadcast = new String[1];
        // Registered before paying, so the result that WXPayEntryActivity broadcasts is caught.
        caller.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent.getStringExtra(WeiXinPay3.KEY_PAY_RESULT);
            }
        }, new IntentFilter(WeiXinPay3.PAY_RESULT_BROADCAST));
        // Snapshot of the sent-request count, so the new request is found at index sent.
        int sent = WXAPIFactory.SENT_REQS.size();
        WeiXinPay2 weixin = new WeiXinPay2(caller, WXAgent.createWXAPI(), Constants.APP_ID);
        weixin.setHandler(callback);
        weixin.pay(order2(user.getAccessToken(), 1));
        // Ends the wait on either a request sent to WeChat or a Handler message, so an early
        // failure cannot hang the test; the next line then requires that no Handler message came.
        TestApp.until(() -> WXAPIFactory.SENT_REQS.size() > sent || !results.isEmpty());
        assertEquals(new ArrayList<String>(), results);
        // The prepay id handed to WeChat comes from the server and starts with "wx".
        assertTrue(((PayReq) WXAPIFactory.SENT_REQS.get(sent)).prepayId.startsWith("wx"));
        // 微信答用户取消：系统打开它要的 WXPayEntryActivity
        TestApp.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // TestApp.next launches the started WXPayEntryActivity.
        TestApp.next(WXPayEntryActivity.class);
        // Drains the for-result queue so this start is not mistaken for UniPay3's launch, which
        // the later peekNextStartedActivityForResult check waits for.
        while (shadowOf(caller).getNextStartedActivityForResult() != null) {
            // 同一次启动也记在“等结果”的列表里
        }
        TestApp.until(() -> broadcast[0] != null);
        assertEquals("fail", broadcast[0]);

        // 银联：服务器给的交易流水号交给支付控件，控件答 cancel；没有的订单服务器不给付
        UniPay3 union = new UniPay3(caller);
        union.setCallback(callback);
        Order3 order = order3("10002", Pay3.PAY_METHOD_UNION);
        union.pay(order);
        // UniPay3 starts PayActivity for a result from the caller activity.
        TestApp.until(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // The transaction number the server returns begins with the order number.
        assertTrue(started.getStringExtra("tn").startsWith(order.orderNo));
        // Building PayActivity with that intent makes it finish at once with pay_result "cancel".
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals("cancel", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
        // Order number "0" is unknown to the server, which refuses it; the list comparison proves
        // only the failure message arrives, with no what 0 message first.
        order.orderNo = "0";
        union.pay(order);
        assertEquals(Arrays.asList("2:订单不存在"), await(1));
    }

    @Test
    public void alipayResultCountsAsPaidOnlyWithAValidSignature() throws Exception {
        Order2 order = order2(user.getAccessToken(), 1);
        // The Alipay result fields, with out_trade_no set to this order's number.
        String result = "partner=\"2088000000000001\"&out_trade_no=\"" + order.orderNo + "\"&success=\"true\"";
        // Appends a signature StubServer.alipaySign computed over exactly the result string.
        String signed = result + "&sign_type=\"RSA\"&sign=\"" + StubServer.alipaySign(result) + "\"";
        // A valid signed result, the same one with the order number changed after signing, and an
        // unsigned one; only the first may count as paid.
        String[] answers = {signed, signed.replace(order.orderNo, order.orderNo + "0"), result};
        int[] expected = {Pay2.PAY_RESULT_SUC, Pay2.PAY_RESULT_FAILURE, Pay2.PAY_RESULT_FAILURE};
        for (int i = 0; i < answers.length; i++) {
            // Queues this status code and result as the answer to the next MiniAlipay2 pay.
            PayTask.answerNext("9000", "", answers[i]);
            MiniAlipay2 mini = new MiniAlipay2(caller);
            mini.setCallback(callback);
            mini.pay(order);
            // The second message carries the outcome; its obj prints as an empty string, so the
            // expected text ends at the colon.
            assertEquals(expected[i] + ":", await(2).get(1));
        }
    }

    @Test
    public void entryScreenGetsATransactionNumberAndShowsThePayResult() {
        // 地址列表的行不显示入口页的按钮
        View row = LayoutInflater.from(caller).inflate(R.layout.address_list_adapter, null);
        // The address row reuses the id btn_connect, but there the button is gone while the entry
        // screen shows it.
        assertEquals(View.GONE, row.findViewById(R.id.btn_connect).getVisibility());

        EntryActitivy entry = Robolectric.buildActivity(EntryActitivy.class).setup().get();
        assertTrue(entry.findViewById(R.id.btn_connect).isShown());
        entry.findViewById(R.id.btn_connect).performClick();
        // 等待框关闭，支付控件页已启动；控件答取消，入口页显示取消的消息，确定关掉它
        PayActivity pay = payFrom();
        // The transaction number fetched for the entry screen is 21 characters long.
        assertEquals(21, pay.getIntent().getStringExtra("tn").length());
        // Hands PayActivity's result back to the entry screen.
        TestApp.returnTo(entry, pay);
        assertEquals(" 你已取消了本次订单的支付！ ", message());
        // Clicks the first Button inside the dialog's content, which must close the dialog.
        TestApp.find(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), Button.class).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 重试：再取一个新的流水号，这次测试让控件答支付成功
        UPPayEngine.answerNext("success");
        // The retry fetches a new transaction number; the answerNext call above makes this
        // PayActivity report success.
        entry.findViewById(R.id.btn_retry).performClick();
        PayActivity again = payFrom();
        assertFalse(again.getIntent().getStringExtra("tn").equals(pay.getIntent().getStringExtra("tn")));
        TestApp.returnTo(entry, again);
        assertEquals(" 支付成功！ ", message());
    }

    /**
     * Waits until an activity has been started and the waiting dialog is closed, then launches
     * that start as a PayActivity.
     */
    private static PayActivity payFrom() {
        TestApp.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return TestApp.next(PayActivity.class);
    }

    /** The message of the entry screen's dialog, which must be showing. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reads the first TextView found inside the dialog's content view.
        return TestApp.find(dialog.findViewById(android.R.id.content), TextView.class).getText().toString();
    }
}
