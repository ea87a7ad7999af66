/*
 * Reports whether the device has a network connection and finds a local IPv4 address. The
 * singleton is created on the first getInstance(), which needs Application.getInstance() to be
 * set. Its constructor takes the ConnectivityManager, records the current state and registers a
 * receiver for connectivity changes on the application context. hasNet is written both by that
 * receiver and by isHasNet(), which queries again on every call, so the field only caches the last
 * answer.
 */
package com.garlavik.framework.app.oSinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络环境：第一次取实例时注册网络变化广播，随时可查是否有网
 */
public class SuNetEvn {

    private static SuNetEvn instance;

    private ConnectivityManager connectivityManager;
    private boolean hasNet;

    private SuNetEvn() {
        Context context = Application.getInstance();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state is read before the receiver is registered, so hasNet is correct before the
        // first broadcast arrives.
        hasNet = checkNet();
        // 监听网络变化
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hasNet = checkNet();
                LogUtil.d("network changed, has net: " + hasNet);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * synchronized so that two threads calling at once cannot build two instances and register two
     * receivers.
     */
    public static synchronized SuNetEvn getInstance() {
        if (instance == null) {
            instance = new SuNetEvn();
        }
        return instance;
    }

    /**
     * Asks ConnectivityManager each time, so the answer is right even before a change broadcast arrives.
     */
    public boolean isHasNet() {
        hasNet = checkNet();
        return hasNet;
    }

    private boolean checkNet() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as no net; a network that exists but is still
        // connecting also counts as no net.
        return info != null && info.isConnected();
    }

    /**
     * 本机第一个非回环的 IPv4 地址，没有时返回 null
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Interfaces and addresses are scanned in the order the platform returns them,
                    // so the result is whichever non-loopback IPv4 address comes first; IPv6
                    // addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.w(e);
        }
        return null;
    }
}
