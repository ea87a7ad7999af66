/*
 * Supports the shake-for-red-packet screen with four kinds of helpers. One scans Wi-Fi for an SSID
 * containing a fixed phrase. One asks the server for the remaining shake count, stores it in
 * preferences and announces it by broadcast. The others are a cached shake animation and two sound
 * effects played from one shared SoundPool. The sound state is static and lazy: initSoundMap
 * builds the audio manager, pool and id map on demand, and startSound records the playing stream
 * so startSuccessSound can stop it and cancel the animation. relaseSoundResource drops the pool
 * and clears the map so the next play rebuilds both.
 */
package com.garlavik.hongbao.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HongBaoUtil {

    private static SoundPool soundPool;
    private static AudioManager mAudioManager;
    private static Animation shake = null;
    /**
     * Keys 1 and 2 hold the sound ids that soundPool.load returned for the shake and success
     * clips.
     */
    private static HashMap<Integer, Integer> soundMap;// 存放Sound
    /**
     * Stream id of the last startSound play, stopped by startSuccessSound before the success clip
     * starts.
     */
    private static int shakeStreamId;// 摇一摇音效正在播放的流

    /**
     * 是否是免费极速Wifi
     *
     * @return 1 表示扫描到免费极速Wifi，否则 0
     */
    public static int isHasPrizeWifi() {

        // wasWifiEnabled records whether Wi-Fi was already on. If it was off, it is switched on for
        // the scan and switched off again on both return paths.
        boolean wasWifiEnabled = false;
        WifiManager mWifiManager = (WifiManager) Tao800Application.getInstance().getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        } else
            wasWifiEnabled = true;
        List<ScanResult> mWifiList = mWifiManager.getScanResults();
        // Returns 1 at the first SSID containing the phrase; an empty scan list goes straight to
        // the path that returns 0.
        if (!Zhe800Util.isEmpty(mWifiList)) {
            int len = mWifiList.size();
            for (int i = 0; i < len; i++) {

                if (mWifiList.get(i).SSID.contains(" 免费极速")) {
                    if (!wasWifiEnabled) {
                        mWifiManager.setWifiEnabled(false);
                    }
                    return 1;

                }
            }
        }

        if (!wasWifiEnabled) {
            mWifiManager.setWifiEnabled(false);
        }
        return 0;

    }

    /**
     * 服务器同步剩余摇一摇次数
     */
    public static void saveRemainCount() {
        ParamBuilder param = new ParamBuilder();
        param.append("deviceid", DeviceInfo.getDeviceId());
        param.append("platform", "android");
        HttpRequester httpRequester = new HttpRequester();

        // The cookie for FaceHttpParamBuilder.DOMAIN is attached only for a logged-in session, so
        // other requests carry just deviceid and platform.
        if (Session2.isLogin()) {
            httpRequester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
        }

        NetworkService
                .getInstance()
                .get(Tao800API.parseGetUrl(param.getParamList(),
                                Tao800API.getNetwork().USER_PRICE_CONFIG_URL),
                        new NetworkService.ICallback() {
                            @Override
                            public void onResponse(int mStatus, String mContent) {
                                // Only HTTP 200 with a non-empty body is handled; any other
                                // response neither updates preferences nor broadcasts.
                                if (mStatus == HttpURLConnection.HTTP_OK) {
                                    if (!StringUtil.isEmpty(mContent)) {
                                        try {
                                            JSONObject jobj = new JSONObject(mContent);
                                            if (jobj.has("remaincount")) {
                                                PreferencesUtils.putInteger("remain_shake_count", jobj.optInt("remaincount"));
                                            }
                                            // The broadcast goes out after any successful parse,
                                            // even when remaincount is absent, in which case the
                                            // value stored in preferences is left unchanged.
                                            sendRemainCountBroadcast();

                                        } catch (Exception e) {
                                            LogUtil.w(e);
                                        }
                                    }
                                }

                            }
                        }, new Object[]{httpRequester});
    }

    /**
     * 通知首页次数已返回
     */
    public static void sendRemainCountBroadcast() {
        Intent intent = new Intent();
        // Receivers must register for this exact action string to learn that the count has
        // arrived.
        intent.setAction("app_remain_count_ok_flag");
        Application.getInstance().sendBroadcast(intent);
    }

    /**
     * 开始摇一摇从天上摇下红包的动画
     */
    public static void startShakeAnimation(Context context, View view) {
        // Loaded once and reused for every view; startSuccessSound cancels this same instance.
        if (shake == null) {
            shake = AnimationUtils.loadAnimation(context, R.anim.phone_shake);
        }
        view.startAnimation(shake);

    }

    /**
     * 摇一摇播放音效
     */
    public static void startSound() {
        initSoundMap();
        if (soundPool != null) {
            // The ring stream's current volume from AudioManager is used for both channels.
            float volumnCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            shakeStreamId = soundPool.play(soundMap.get(1).intValue(), volumnCurrent,// 設置左聲道音量
                    volumnCurrent,// 設置右聲道音量
                    0,// 設置优先级
                    0,// 設置循環播放(0为不循環)
                    1);// 設置回放速度(0.5-2.0之間，1为正常速度)

        }

    }

    /***
     * 成功礼券余量后的播放音效
     */
    public static void startSuccessSound() {
        if (shake != null) {
            shake.cancel();
        }
        initSoundMap();
        if (soundPool != null) {
            float volumnCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            // Stopping the shake stream first means only the success clip is heard.
            soundPool.stop(shakeStreamId);
            soundPool.play(soundMap.get(2).intValue(), volumnCurrent,// 設置左聲道音量
                    volumnCurrent,// 設置右聲道音量
                    0,// 設置优先级
                    0,// 設置循環播放(0为不循環)
                    1);// 設置回放速度(0.5-2.0之間，1为正常速度)

        }

    }

    public static void initSoundMap() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) Tao800Application.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }

        if (soundPool == null) {
            soundPool = new SoundPool(2, AudioManager.STREAM_RING, 5);
        }
        if (soundMap == null) {
            soundMap = new HashMap<Integer, Integer>(2);
        }

        // Clips are loaded only while the map is empty, which is on the first call and again after
        // relaseSoundResource has cleared it.
        if (soundMap.size() == 0) {
            soundMap.put(1, soundPool.load(Tao800Application.getInstance(), R.raw.shake_voice, 1));// 装上1号声音
            soundMap.put(2, soundPool.load(Tao800Application.getInstance(), R.raw.success_voice, 1));// 装上2号声音
        }

    }

    /**
     * 释放SoundResource
     */
    public static void relaseSoundResource() {
        // After release the pool is set to null and the map cleared, so a later startSound or
        // initSoundMap builds a new pool and reloads both clips.
        if (soundPool != null) {

            soundPool.unload(R.raw.shake_voice);
            soundPool.unload(R.raw.success_voice);
            soundPool.release();
            soundPool = null;
        }
        if (soundMap != null) {
            soundMap.clear();
        }
    }


}
