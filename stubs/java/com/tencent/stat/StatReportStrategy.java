// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatReportStrategy).
// A plain stand-in: only the strategies the app names.
package com.tencent.stat;

/** MTA 上报策略 */
public enum StatReportStrategy {
    BATCH, APP_LAUNCH
}
