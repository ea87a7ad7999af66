// Stand-in for Alipay's secure-pay service interface (com.alipay.android.app.IAlixPay, an AIDL
// interface of the Alipay secure-pay app). A plain stand-in, no Alipay app behind it: Stub.asInterface
// plays that service for whatever binder the bind hands over (Robolectric connects a bind with a null
// binder), and Pay answers at once with resultStatus 6001, cancelled by the user; nothing is paid.
package com.alipay.android.app;

import android.os.IBinder;
import android.os.RemoteException;

/** 支付宝安全支付服务 */
public interface IAlixPay {

    /** 付款，等支付窗口关闭后返回 resultStatus={..};memo={..};result={..} */
    String Pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    /** 服务端的桩 */
    abstract class Stub implements IAlixPay {

        /**
         * The binder is ignored and each call returns a new object even for null, whereas a
         * generated AIDL asInterface returns null for a null binder; a callback registered on one
         * object is never seen by another.
         */
        public static IAlixPay asInterface(IBinder binder) {
            return new IAlixPay() {

                private IRemoteServiceCallback mCallback;

                @Override
                public String Pay(String orderInfo) throws RemoteException {
                    // 用户在支付窗口里取消，告诉应用这笔订单没有付款
                    String key = "out_trade_no=\"";
                    int start = orderInfo.indexOf(key) + key.length();
                    if (mCallback != null && start >= key.length()) {
                        mCallback.payEnd(false, orderInfo.substring(start, orderInfo.indexOf('"', start)));
                    }
                    return "resultStatus={6001};memo={用户中途取消};result={}";
                }

                @Override
                public void registerCallback(IRemoteServiceCallback callback) {
                    mCallback = callback;
                }

                @Override
                public void unregisterCallback(IRemoteServiceCallback callback) {
                    if (mCallback == callback) {
                        mCallback = null;
                    }
                }
            };
        }
    }
}
