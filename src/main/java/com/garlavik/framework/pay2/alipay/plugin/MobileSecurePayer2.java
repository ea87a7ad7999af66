/*
 * Runs one payment through the remote Alipay service. pay binds to the service. A worker thread
 * then waits on lock until onServiceConnected stores the binder; it registers mCallback, blocks in
 * Pay, unregisters, unbinds and posts the result to the caller's handler under myWhat. While
 * mbPaying is set, further pay calls return false. mCallback launches activities through mActivity
 * on the service's request.
 */
package com.garlavik.framework.pay2.alipay.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.garlavik.framework.develop.LogUtil;

/**
 * 客户端支付逻辑处理
 *
 */
public class MobileSecurePayer2 {
    /**
     * Monitor shared by the connection callback and the worker thread. The notify in
     * onServiceConnected wakes the worker's wait.
     */
    protected Integer lock = 0;
    protected IAlixPay mAlixPay = null;
    /**
     * Set for the whole attempt. It is cleared after Pay returns or when binding fails.
     */
    protected boolean mbPaying = false;
    protected Activity mActivity = null;

    protected ServiceConnection mAlixPayConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (lock) {
                // Stores the proxy and notifies under the same lock the worker waits on, which
                // releases it.
                mAlixPay = IAlixPay.Stub.asInterface(service);
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared without taking lock.
            mAlixPay = null;
        }
    };

    /* * * * * * * * * * * * * * * * * * *
    *                                    *
    *    Pay interface                   *
    *    弹出支付安全窗口                    *
    *    strOrderInfo : order info       *
    *    myWhat :       handler info     *
    *    callback :     handler callback *
    *                                    *
    * * * * * * * * * * * * * * * * * * */
    public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, Activity activity) {
        //如果已经启动了支付安全窗口，则次次启动不响应
        if (mbPaying)
            return false;

        mbPaying = true;
        // Kept for unbinding and for mCallback's startActivity, which may run while Pay is
        // blocking.
        mActivity = activity;

        //绑定服务；绑不上（没有安装安全支付服务）时不等连接，结束支付并告诉调用方
        if (mAlixPay == null && !mActivity.bindService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"),
                    mAlixPayConnection, Context.BIND_AUTO_CREATE)) {
            // Reached only when there is no binder and bindService returned false. The reply uses
            // the service's own resultStatus/memo/result shape so AliPay2 can parse the memo. If
            // mAlixPay is already set, binding is skipped and the worker proceeds at once.
            mActivity.unbindService(mAlixPayConnection);
            mbPaying = false;
            Message msg = new Message();
            msg.what = myWhat;
            msg.obj = "resultStatus={4000};memo={未安装支付宝安全支付服务};result={}";
            callback.sendMessage(msg);
            return false;
        }

        //获取安全支付服务的binder，并且开始支付
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The check and the wait share the lock with the notify, so a connection that
                    // arrives between them is not missed.
                    synchronized (lock) {
                        if (mAlixPay == null)
                            lock.wait();
                    }

                    //注册安全支付服务的回调接口
                    mAlixPay.registerCallback(mCallback);

                    //在安全支付服务中，重写的startActivity应该包含在其中，所以这个时候会打开支付的安全窗口
                    String strRet = mAlixPay.Pay(strOrderInfo);

                    //支付安全窗口关闭，结束支付
                    mbPaying = false;

                    //取消回调接口的注册
                    mAlixPay.unregisterCallback(mCallback);

                    //解除绑定
                    mActivity.unbindService(mAlixPayConnection);

                    // Posted with the caller's code; AliPay2 passes RQF_PAY.
                    Message msg = new Message();
                    msg.what = myWhat;
                    msg.obj = strRet;
                    callback.sendMessage(msg);
                }
                catch (Exception e) {
                    LogUtil.w(e);
                    Message msg = new Message();
                    msg.what = myWhat;
                    // obj holds the exception text, not a result string. It has no "memo=", so
                    // AliPay2's substring(4, -1) throws and it reports what=2.
                    msg.obj = e.toString();
                    callback.sendMessage(msg);
                }
            }
        }).start();

        return true;
    }

    //安全支付服务的回调类
    public IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        //启动自己的Activity
        @Override
        public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle)
                throws RemoteException {
            // Builds an explicit launch intent for the class the service names.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // A null bundle is replaced so CallingPid can always be attached.
            if (bundle == null) {
                bundle = new Bundle();
            }
            try {
                bundle.putInt("CallingPid", iCallingPid);
                intent.putExtras(bundle);
            }
            catch (Exception e) {
                LogUtil.w(e);
            }
            intent.setClassName(packageName, className);
            mActivity.startActivity(intent);
        }

        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            // Tells the service the loading screen is not hidden.
            return false;
        }

        // Left empty; the outcome is taken from Pay's return value instead.
        @Override
        public void payEnd(boolean result, String out_trade_no) throws RemoteException {

        }
    };
}
