// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatConfig).
// A plain stand-in: the settings are accepted and ignored, since nothing is reported.
package com.tencent.stat;

/** MTA 配置（替身：设置不生效） */
public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void setReportEventsByOrder(boolean byOrder) {
    }

    public static void setNumEventsCachedInMemory(int num) {
    }

    public static void setFlushDBSpaceMS(long ms) {
    }

    public static void setInstallChannel(String channel) {
    }
}
