/*
 * Registry of LoginExecutor callbacks: executors are added or removed one at a time or all at
 * once, and notifyExecutors is the call that reaches them. Session2.doLogin calls notifyExecutors
 * after a successful login has been saved.
 */
package com.garlavik.framework.auth;

public interface LoginObserver {
    /**
     *
     * @param loginExecutor
     *            添加类要实现LoginExecutor接口，并重写update方法
     */
    public void addExecutors(LoginExecutor loginExecutor);

    /**
     *
     * @param loginExecutor
     *            删除已添加的Executor
     */
    public void removeObserver(LoginExecutor loginExecutor);

    /**
     * 移除所有观察者
     */
    public void removeAll();

    /**
     * 用户登录成功时触发，通知所有的Executor，
     * Executor处理相应的业务逻辑
     *
     */
    public void notifyExecutors();


}
