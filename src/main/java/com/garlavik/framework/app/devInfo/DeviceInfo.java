/*
 * Static helpers that read device identifiers through the global Application instance and cache
 * each one in a static field after its first non-empty read. getUID combines the MAC address and
 * device id, so Application.onCreate must have run before any of these helpers is called.
 */
package com.garlavik.framework.app.devInfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.util.StringUtil;

/****************
 * 设备信息
 ****************/
public class DeviceInfo {

    private static String imsi;
    private static String deviceId;
    private static String mac;

    public static String getDeviceId() {
        // A cached value skips the system service; empty results are never cached, so a failed
        // read is retried on every call.
        if (!StringUtil.isEmpty(deviceId)) {
            return deviceId;
        }
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) Application.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (!StringUtil.isEmpty(deviceId)) {
                DeviceInfo.deviceId = deviceId;
            }
        } catch (Exception ex) {
            // An exception is logged and the empty string is returned.
            LogUtil.w(ex);
        }

        return deviceId;
    }

    public static String getImsi() {

        if (!StringUtil.isEmpty(imsi)) {
            return imsi;
        }
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) Application.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId(); //获取SIM卡的IMSI
            if (!StringUtil.isEmpty(imsi)) {
                DeviceInfo.imsi = imsi;
            }
        } catch (Exception ex) {
            LogUtil.w(ex);
        }

        return imsi;
    }

    public static String getMacAddress() {

        if (!StringUtil.isEmpty(mac)) {
            return mac;
        }
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) Application.getInstance().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Colons are kept in the cached value; only getUID strips them.
            mac = info.getMacAddress();
            if (!StringUtil.isEmpty(mac)) {
                DeviceInfo.mac = mac;
            }
        } catch (Exception ex) {
            LogUtil.w(ex);
        }

        return mac;
    }

    public static String getUID() {

        String uid = "";
        String deviceid = getDeviceId();
        String macAddress = getMacAddress();

        // Without a MAC address the result is empty even if a device id exists; e.g. MAC
        // "aa:bb:cc:dd:ee:ff" and id "123" give "aabbccddeeff123".
        if (!StringUtil.isEmpty(macAddress)) {
            uid = macAddress.replace(":", "") + deviceid;
        }

        return uid;
    }
}
