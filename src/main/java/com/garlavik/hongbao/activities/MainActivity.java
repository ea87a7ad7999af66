/*
 * Hosts the main screen inside a sliding menu, turning accelerometer shakes into prize requests
 * and showing their results in dialogs. onSensorChanged calls shakePrize when any axis passes 14.
 * shakePrize checks the network, open dialogs, the isShaking flag and the daily remaining count,
 * then after one second calls either the logged-in or the anonymous endpoint. Responses update
 * stored preferences and the content fragment's count. An anonymous win that is claimed leads to
 * login (request 121), then optionally to a verification code dialog, then to addUserPrize; sensor
 * listening follows onResume/onPause, while both receivers live from onCreate to onDestroy.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.tencent.stat.StatService;
import com.garlavik.framework.analytics.Analytics;
import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.fragments.SlidingContentFragment;
import com.garlavik.hongbao.fragments.SlidingMenuFragment;
import com.garlavik.hongbao.receiver.ShareSuccessReceiver;
import com.garlavik.hongbao.service.ScanWifiService;
import com.garlavik.hongbao.thirdparty.HbShareDialog;
import com.garlavik.hongbao.util.DateUtil;
import com.garlavik.hongbao.util.HongBaoUtil;
import com.garlavik.hongbao.util.UpdateUtil;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CommonDialog;
import com.garlavik.hongbao.views.ShakeDialog;
import com.garlavik.hongbao.views.VerifyCodeDialog;
import com.garlavik.hongbao.widgets.slidingmenu.app.SlidingFragmentActivity;
import com.garlavik.hongbao.widgets.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

/**
 * Serves as the menu fragment's logout listener, the accelerometer listener and the
 * remaining-count listener for ShareSuccessReceiver.
 */
public class MainActivity extends SlidingFragmentActivity implements SlidingMenuFragment.OnLogOutListener, SensorEventListener, ShareSuccessReceiver.OnGetRemainCountListener {
    /**
     * Values sent as the bind parameter to addUserPrize; NEW_BIND_PHONE_TYPE is used only when an
     * activity returns result code 122.
     */
    public static final int OLD_BIND_PHONE_TYPE = 0;
    public static final int NEW_BIND_PHONE_TYPE = 1;
    private ShareSuccessReceiver mShareSuccessReceiver;
    private RemainCountLoadOkReceiver mRemainCountReceiver;
    private SlidingMenuFragment mMenuFragment;
    private SlidingContentFragment mContentFragment;
    private VerifyCodeDialog mVerftyCodeDialog;
    private ShakeDialog mShakeDialog;
    private HbShareDialog mShareDialog;
    private CommonDialog mCommonDialog;
    private SensorManager mSensorManager;
    private Vibrator vibrator;
    /**
     * Set from the anonymous shake response and sent back as apikey when claiming; it stays empty
     * until such a response arrives.
     */
    private String appKey = "";
    /**
     * Prize from the last anonymous shake; after login it decides whether a verification code is
     * needed, and it is passed to the out-of-chances dialog.
     */
    private int mPrize;
    /**
     * Set before the delayed request and cleared in each response callback, so sensor events
     * arriving meanwhile start no second shake.
     */
    private boolean isShaking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_content_frame);

        // set the Behind View
        initSlidingMenu();

        // Must run before onResume, because registerSeneorManager uses mSensorManager without
        // checking it.
        SensorManagerInit();

        // 注册分享成功的信息
        registerShareSuccessReceiver();

        // 注册剩余次数加载成功的信息
        registerREmainCountReceiver();

        // 初始化摇一摇结果弹窗
        initShakeDialog();

        UpdateUtil.checkBackgroundDate(this, false, true);

        // 初始化音效加载
        HongBaoUtil.initSoundMap();

        // 开始时候进行WIFI信号的扫描
        ScanWifiService.invoke(this);

        // Makes the hardware volume keys adjust the ring stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_RING);

        // 当前没有网络连接的情况提示用户
        if (!SuNetEvn.getInstance().isHasNet()) {
            // Empty title and button text fall back to default labels in showCommonDialog.
            showCommonDialog("", getString(R.string.app_has_no_net_error), "");
        }

        // Logs an analytics event each time the menu finishes opening.
        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                Analytics.onEvent(MainActivity.this, "userinfo");
            }
        });
    }

    @Override
    protected void onResume() {
        // The sensor listener is active only while resumed; the login display is refreshed each
        // time the user comes back, such as after a login screen.
        super.onResume();
        // 监听加速度传感器
        registerSeneorManager();

        // 刷新登录状态显示
        updateLoginStatus(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor callbacks so shakes cannot start requests while the screen is hidden.
        unRegisterSeneorManager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the menu without animation, so the activity returns showing its content.
        if (getSlidingMenu().isMenuShowing()) {
            getSlidingMenu().showContent(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Already done in onPause; repeating it is harmless because unRegisterSeneorManager checks
        // mSensorManager, which is then nulled.
        unRegisterSeneorManager();
        mSensorManager = null;
        vibrator = null;
        // Each receiver is created and registered once in onCreate, so it is unregistered only if
        // it exists.
        if (mShareSuccessReceiver != null) {
            unregisterReceiver(mShareSuccessReceiver);
        }
        if (mRemainCountReceiver != null) {
            unregisterReceiver(mRemainCountReceiver);
        }

        // 释放声音池对象资源
        HongBaoUtil.relaseSoundResource();
    }

    // 用于监听 分享成功的广播事件
    private void registerShareSuccessReceiver() {
        // The null check keeps a single registration; the activity becomes the receiver's listener
        // and is called through setRemainCount.
        if (mShareSuccessReceiver == null) {
            mShareSuccessReceiver = new ShareSuccessReceiver();
            IntentFilter mIntentFilter = new IntentFilter("app_share_success_flag");
            registerReceiver(mShareSuccessReceiver, mIntentFilter);
            mShareSuccessReceiver.setOnGetRemainCountListener(this);
        }
    }

    // 注册广播接受者，用于开启加载剩余摇一摇机会
    private void registerREmainCountReceiver() {
        if (mRemainCountReceiver == null) {
            mRemainCountReceiver = new RemainCountLoadOkReceiver();
            IntentFilter mIntentFilter = new IntentFilter("app_remain_count_ok_flag");
            registerReceiver(mRemainCountReceiver, mIntentFilter);
        }
    }

    private void initSlidingMenu() {
        // If the content layout already contains menu_frame, the menu is shown in place, so the
        // behind view is an empty View and sliding is turned off; otherwise the menu layout goes
        // behind and can be swiped in.
        if (findViewById(R.id.menu_frame) == null) {
            setBehindContentView(R.layout.layout_main_menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            setBehindContentView(new View(this));
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        // 设置Fragment显示内容
        if (mMenuFragment == null) {
            mMenuFragment = new SlidingMenuFragment();
            mMenuFragment.setOnLogOutListener(this);
        }
        if (mContentFragment == null) {
            mContentFragment = SlidingContentFragment.newInstance("content");
        }

        // Both frames are replaced on each call, while the fragment objects are reused once
        // created.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContentFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFragment).commit();

        // 对Slidingmenu的常见设置定义
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The behind view grows from 75% when closed to 100% when fully open; percentOpen
                // 0.5 gives 0.875. The pivot x is minus half the width, left of the canvas.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        });
        sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content shrinks from 100% to 75% as the menu opens, pivoting on its left
                // edge at mid-height; percentOpen 0.4 gives 0.9.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });
        sm.setBackgroundImage(R.drawable.img_frame_background);
        sm.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        sm.setFadeEnabled(false);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
    }

    // 更新Fragment登录显示状态
    private void updateLoginStatus(boolean needUpdate) {
        // onResume passes false; login results, logout and the remaining-count broadcast pass
        // true.
        if (mMenuFragment != null) {
            mMenuFragment.updateLoginStatus(needUpdate);
        }
        if (mContentFragment != null) {
            mContentFragment.updateLoginStatus(needUpdate);
        }
    }

    // 初始化摇一摇result弹出dialog
    private void initShakeDialog() {
        if (mShakeDialog == null) {
            mShakeDialog = new ShakeDialog(this);
        }

        // The listener is set again on every call, because hasNoShakeChance also calls this
        // method.
        mShakeDialog.setOnPositiveListener(new ShakeDialog.OnDialogClick() {

            @Override
            public void onPositiveClick(int shakeType) {
                // Only the win dialog's button acts: logged-in users share, and others log in with
                // request 121, which onActivityResult turns into a claim.
                if (shakeType == ShakeDialog.SHAKE_WIN_TYPE) {
                    if (Session2.isLogin()) {
                        shakeShare();
                    } else {
                        UserLoginActivity.invoke(MainActivity.this, 121);
                        Analytics.onEvent(MainActivity.this,"ologin");
                    }
                }
            }
        });
    }

    // 初始化提示的Dialog
    public void showCommonDialog(String title, String message, String btnText) {
        // One dialog is reused; a visible one is dismissed first so the new content replaces it.
        if (mCommonDialog == null)
            mCommonDialog = new CommonDialog(this);
        if (mCommonDialog.isShowing())
            mCommonDialog.dismiss();
        mCommonDialog.setDialogContent(StringUtil.isEmpty(title) ? "温馨提示" : title,
                message, StringUtil.isEmpty(btnText) ? "确定" : btnText);
        mCommonDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 100, 101 and 115 open the screen the user asked for before logging in; 114 only
        // refreshes; 121 is the login started from a winning shake.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                DealCommonWebViewActivity.invoke(MainActivity.this, Tao800API.getNetwork().USER_ORDER_WEB_URL);
                updateLoginStatus(true);
            } else if (requestCode == 101) {
                UserAddressListActivity.invoke(this);
                updateLoginStatus(true);
            } else if (requestCode == 115) {
                UserHongBaoActivity.invoke(this);
                updateLoginStatus(true);
            } else if (requestCode == 114) {
                updateLoginStatus(true);
            } else if (requestCode == 121) {
                // 登录完成之后检查是否需要验证码
                if (mPrize >= 5 && PreferencesUtils.getInteger("verify_switch") == 1) {
                    verityPpizeCode();
                } else {
                    addUserPrize("", OLD_BIND_PHONE_TYPE);
                }
            }
        }

        // Checked apart from RESULT_OK because 122 is a custom result code; it claims with
        // NEW_BIND_PHONE_TYPE whatever the request code.
        if (resultCode == 122) {
            // 新绑定用户处理逻辑
            addUserPrize("", NEW_BIND_PHONE_TYPE);
        }
    }

    @Override
    public void onBackPressed() {
        // When the menu is open, back only closes it.
        if (getSlidingMenu().isMenuShowing()) {
            getSlidingMenu().showContent();
        } else {
            // 退出前保存统计数据
            StatService.flushDataToDB(getApplicationContext());
            // The first press raises the count to 1 and shows a hint, and a second press within
            // 2000 ms exits. The delayed runnable resets the count, so a slower second press
            // counts as a first one again.
            if (mClickCount++ < 1) {
                Zhe800Util.showToast(this, "再按一次就退出天天红包");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClickCount = 0;
                    }
                }, 2000);
            } else {
                // Drops the pending reset before leaving.
                mHandler.removeCallbacksAndMessages(null);
                Analytics.flush();
                super.onBackPressed();
            }
        }

    }

    /**
     * Back presses since the last reset.
     */
    int mClickCount = 0;
    /**
     * Created with the activity, so it posts to the activity's thread; it is used only for the
     * back-press reset.
     */
    private Handler mHandler = new Handler();

    @Override
    public void successLogOut() {
        updateLoginStatus(true);
        HongBaoUtil.saveRemainCount();
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    // 验证码操作
    private void verityPpizeCode() {
        // A new dialog is created each time; hideVerfityCodeDialog closes whichever one is
        // current.
        mVerftyCodeDialog = new VerifyCodeDialog(this);
        // The phone number falls back to an empty string when no user is logged in.
        mVerftyCodeDialog.setData(Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getPhoneNumber());
        mVerftyCodeDialog.setVerifyListener(new VerifyCodeDialog.VerifyCompleteListener() {
            @Override
            public void onVerifyCompleted(String verifyCode) {
                // Empty input only shows a toast and leaves the dialog open for another try.
                if (StringUtil.isEmpty(verifyCode)) {
                    Zhe800Util.showToast(MainActivity.this, "验证码不能为空");
                } else {
                    addUserPrize(verifyCode, OLD_BIND_PHONE_TYPE);
                }
            }
        });
        mVerftyCodeDialog.show();
    }

    // 根据请求响应数据更新剩余次数显示
    private void updateComtentUI(JSONObject jsonObject) {
        // remaincount is stored only when present; then the content fragment is asked to redisplay
        // the count.
        if (jsonObject.has("remaincount")) {
            PreferencesUtils.putInteger("remain_shake_count", jsonObject.optInt("remaincount"));
        }
        if (mContentFragment != null) {
            mContentFragment.doDisplayCount(false);
        }

    }

    // 未登录状态下摇一摇的奖金处理
    private void shakePrizeNoLogin() {
        // The builder goes through Zhe800Util.getAppParam before parseGetUrl turns it into the
        // query. source reports HongBaoUtil.isHasPrizeWifi().
        ParamBuilder param = new ParamBuilder();
        param.append("deviceid", DeviceInfo.getDeviceId());
        param.append("source", HongBaoUtil.isHasPrizeWifi());
        param.append("platform", "android");
        Zhe800Util.getAppParam(param);
        NetworkService.getInstance().get(Tao800API.parseGetUrl(param.getParamList(), Tao800API.getNetwork().USER_SHAKE_NO_LOGIN_URL), new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                // Cleared first, so a failed or malformed response still allows the next shake;
                // the result sound plays in every case.
                isShaking = false;
                LogUtil.d("----prizelist shake_no_login--------" + result);
                HongBaoUtil.startSuccessSound();
                if (status == 200 && !StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.optString("msg");
                        int msgStatus = jsonObject.optInt("status");
                        // Status 0 shows the network error; any other status is read as a result.
                        if (msgStatus == 0) {
                            showCommonDialog("", getString(R.string.app_net_error), "");
                        } else {
                            updateComtentUI(jsonObject);
                            // apikey and price are kept for the later claim in addUserPrize and
                            // for the verification check after login.
                            appKey = jsonObject.optString("apikey");
                            mPrize = jsonObject.optInt("price");
                            // A positive prize shows the win dialog with a claim button; zero or
                            // less shows the warning dialog with the server's msgtext.
                            if (mPrize > 0) {
                                if (mShakeDialog != null) {
                                    mShakeDialog.showDialog(ShakeDialog.SHAKE_WIN_TYPE, mPrize, "领取", "");
                                }

                            } else {
                                if (mShakeDialog != null) {
                                    mShakeDialog.showDialog(ShakeDialog.SHAKE_WARING_TYPE, mPrize, "", jsonObject.optString("msgtext"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.w(e);
                    }
                } else {
                    showCommonDialog("", getString(R.string.app_net_error), "");
                }
            }
        });

    }

    // 登录状态下摇一摇的接口调用
    private void shakePrizeLogin() {
        // Same parameters as the anonymous shake, but sent with the stored cookie for the login
        // domain through getTimeOut with this requester.
        HttpRequester requester = new HttpRequester();

        ParamBuilder params = new ParamBuilder();
        params.append("deviceid", DeviceInfo.getDeviceId());
        params.append("source", HongBaoUtil.isHasPrizeWifi());
        params.append("platform", "android");
        Zhe800Util.getAppParam(params);

        requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
        // Reached only after Session2.isLogin() was true, since getLoginUser() is dereferenced
        // here.
        LogUtil.d("----------deviceId----------" + DeviceInfo.getDeviceId() + "---userId = " + Session2.getLoginUser().getId());
        NetworkService.getInstance().getTimeOut(Tao800API.parseGetUrl(params.getParamList(), Tao800API.getNetwork().USER_SHAKE_LOGIN_URL), new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                LogUtil.d("----prizelist shake_login--------" + result);
                isShaking = false;
                HongBaoUtil.startSuccessSound();
                if (status == 200 && !StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int msgStatus = jsonObject.optInt("status");
                        jsonObject.optString("msg");
                        if (msgStatus == 0) {
                            showCommonDialog("", getString(R.string.app_net_error), "");
                        } else {
                            // Logged-in responses report addprice and leave mPrize and appKey
                            // unchanged; a win here offers sharing instead of a claim.
                            int prize = jsonObject.optInt("addprice");
                            if (prize > 0) {
                                if (mShakeDialog != null) {
                                    mShakeDialog.showDialog(ShakeDialog.SHAKE_WIN_TYPE, prize, "告诉好友", "");
                                }

                            } else {
                                // Without a prize, the warning appears only when msgtext is not
                                // empty.
                                if (!StringUtil.isEmpty(jsonObject.optString("msgtext"))) {
                                    mShakeDialog.showDialog(ShakeDialog.SHAKE_WARING_TYPE, prize, "", jsonObject.optString("msgtext"));
                                }
                            }

                            // share and totalprice are stored only when present, then the count
                            // display refreshes.
                            if (jsonObject.has("share")) {
                                PreferencesUtils.putInteger("shake_share_or_not", jsonObject.optInt("share"));
                            }

                            if (jsonObject.has("totalprice")) {
                                PreferencesUtils.putInteger("user_total_price", jsonObject.optInt("totalprice"));
                            }
                            updateComtentUI(jsonObject);
                        }
                    } catch (Exception e) {
                        LogUtil.w(e);
                    }
                } else {
                    showCommonDialog("", getString(R.string.app_net_error), "");
                }
            }
        }, requester);

    }

    // 奖金领取接口用于领取奖金
    private void addUserPrize(String verityCode, int bindType) {
        // Claims the prize of the last anonymous shake with appKey. It is called after login with
        // OLD bind, after a code is entered, or for result 122 with NEW bind.
        HttpRequester requester = new HttpRequester();

        ParamBuilder param = new ParamBuilder();
        param.append("deviceid", DeviceInfo.getDeviceId());
        // The code parameter is left out when empty, as on the direct claim paths.
        if (!StringUtil.isEmpty(verityCode)) {
            param.append("code", verityCode);
        }
        param.append("apikey", appKey);
        param.append("bind", bindType);
        Zhe800Util.getAppParam(param);

        // The cookie is attached only when logged in.
        if (Session2.isLogin()) {
            requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
        }

        NetworkService.getInstance().getTimeOut(Tao800API.parseGetUrl(param.getParamList(), Tao800API.getNetwork().ADD_USER_PRICE_URL), new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                LogUtil.d("---------addUser_prize------" + result);
                if (status == 200 && !StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int msgStatus = jsonObject.optInt("status");
                        jsonObject.optString("msg");
                        // Status 1 (success) and -1 (daily limit) both close the code dialog. -2
                        // (wrong code) keeps it open with a toast for a retry, and other values
                        // show the network error.
                        if (msgStatus == 1) {
                            hideVerfityCodeDialog();
                        } else if (msgStatus == -1) {
                            showCommonDialog("", "您的账号今天次数已经用光!", "");
                            hideVerfityCodeDialog();
                        } else if (msgStatus == -2) {
                            Zhe800Util.showToast(MainActivity.this, "验证码错误，请检查后重新输入");
                        } else {
                            showCommonDialog("", getString(R.string.app_net_error), "");
                        }

                        // Stored whatever the status, whenever the keys are present.
                        if (jsonObject.has("share")) {
                            PreferencesUtils.putInteger("shake_share_or_not", jsonObject.optInt("share"));
                        }

                        if (jsonObject.has("totalprice")) {
                            PreferencesUtils.putInteger("user_total_price", jsonObject.optInt("totalprice"));
                        }
                        updateComtentUI(jsonObject);

                    } catch (Exception e) {
                        LogUtil.w(e);
                    }

                } else {
                    showCommonDialog("", getString(R.string.app_net_error), "");
                }
            }
        }, requester);
    }

    private void hideVerfityCodeDialog() {
        // Does nothing when no code dialog exists or it is already hidden.
        if (mVerftyCodeDialog != null && mVerftyCodeDialog.isShowing()) {
            mVerftyCodeDialog.disMissDialog();
        }
    }

    // 初始化SensorManager
    private void SensorManagerInit() {
        // System services are fetched once and kept until onDestroy clears them.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
    }

    // 注册加速度传感器
    private void registerSeneorManager() {
        // Each reading at normal rate is checked in onSensorChanged.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    // 取消注册加速度传感器
    private void unRegisterSeneorManager() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    // 分享
    public void shakeShare() {
        // One share dialog is reused and dismissed if open before sharing the app name, download
        // URL, icon and tip.
        if (mShareDialog == null) {
            mShareDialog = new HbShareDialog(this);
        }
        if (mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        mShareDialog.commonShare(getResources().getString(R.string.app_name), Tao800API.getNetwork().APP_DOWNLOAD_URL, Tao800API.getNetwork().APP_ICON_URL,
                getResources().getString(R.string.shake_share_tip), 3);
    }

    // 摇一摇后的结果
    public void shakePrize() {
        // Without a network it shows the error and returns before any state changes.
        if (!SuNetEvn.getInstance().isHasNet()) {
            showCommonDialog("", getString(R.string.app_has_no_net_error), "");
            return;
        }
        // A shake starts only if no result, code or share dialog is visible and no request is
        // pending; otherwise the sensor event is ignored.
        if ((mShakeDialog == null || (!mShakeDialog.isShowing()))
                && (mVerftyCodeDialog == null || (!mVerftyCodeDialog.isShowing()))
                && (mShareDialog == null || (!mShareDialog.isShowing())) && !isShaking) {
            // 开始摇奖
            if (!hasShakeChance()) {
                hasNoShakeChance();
                return;
            }

            // 记录摇一摇时间，便于第二天更新申请次数
            PreferencesUtils.putString("shake_current_time", String.valueOf(System.currentTimeMillis()));

            // Set before the one-second delay, so sensor events during the animation start no
            // second request.
            isShaking = true;
            // 播放摇一摇动画和音效，延迟一秒后请求结果
            if (mContentFragment != null) {
                // Animation and sound need the content fragment; the request below runs either
                // way.
                HongBaoUtil.startShakeAnimation(this, mContentFragment.getPhoneIv());
                HongBaoUtil.startSound();
            }

            // Login state is read when the delay ends, not when the shake began.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 登录状态下摇触发的事件
                    if (Session2.isLogin()) {
                        shakePrizeLogin();
                    } else {
                        shakePrizeNoLogin();
                    }

                }
            }, 1000);

        }
    }

    // 判断是否有机会摇一摇
    private boolean hasShakeChance() {
        // Out of chances only if the last shake was today and the stored count is 0 or less. A
        // count of 0 saved on an earlier day still allows shaking.
        String shakeTime = PreferencesUtils.getString("shake_current_time");
        if (DateUtil.isCurrentDay(shakeTime) && PreferencesUtils.getInteger("remain_shake_count") <= 0) {
            // Set here and cleared again by hasNoShakeChance, which follows a false result in
            // shakePrize.
            isShaking = true;
            return false;
        }
        return true;
    }

    private void hasNoShakeChance() {
        // initShakeDialog ensures the dialog exists and has its listener before the out-of-chances
        // warning shows.
        HongBaoUtil.startSuccessSound();
        initShakeDialog();
        if (mShakeDialog != null) {
            mShakeDialog.showDialog(ShakeDialog.SHAKE_WARING_TYPE, mPrize, "", "机会已经用光，请明天再来");
        }
        isShaking = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Fires when any single axis reads above 14 m/s² in either direction; gravity alone, about
        // 9.8, stays below that.
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {

            if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)) {
                shakePrize();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Registered for the remaining-count broadcast; on receipt it refreshes both fragments with
     * needUpdate true.
     */
    public class RemainCountLoadOkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLoginStatus(true);
        }
    }

    @Override
    public void setRemainCount() {
        if (mContentFragment != null) {
            mContentFragment.doDisplayCount(false);
        }
    }
}
