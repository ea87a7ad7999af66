/*
 * One-method callback that a LoginObserver runs through update() when it notifies.
 */
package com.garlavik.framework.auth;

public interface LoginExecutor {
    /**
     * 用户登录或退出  回调方法
     *
     */
    public void update();
}
