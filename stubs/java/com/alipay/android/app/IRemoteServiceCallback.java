// Stand-in for Alipay's secure-pay callback interface (com.alipay.android.app.IRemoteServiceCallback,
// an AIDL interface the paying app implements). A plain stand-in: the three calls the secure-pay
// service makes back into the app; the IAlixPay stand-in makes only payEnd.
package com.alipay.android.app;

import android.os.Bundle;
import android.os.RemoteException;

/** 安全支付服务回调应用的接口 */
public interface IRemoteServiceCallback {

    void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

    boolean isHideLoadingScreen() throws RemoteException;

    void payEnd(boolean result, String outTradeNo) throws RemoteException;

    /** 应用一侧的桩 */
    abstract class Stub implements IRemoteServiceCallback {
    }
}
