// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.MtaSDkException, spelled as the SDK spells it).
// A plain stand-in: the checked exception startStatService declares; the stand-in never throws it.
package com.tencent.stat;

/** MTA 启动失败异常 */
public class MtaSDkException extends Exception {
}
