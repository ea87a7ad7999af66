/*
 * Keeps a list of LoginExecutor callbacks and calls update() on each one when notifyExecutors()
 * runs. The copy-on-write list lets an executor add or remove executors from inside update()
 * without breaking the loop, because iteration walks a snapshot.
 */
package com.garlavik.framework.auth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登录成功的观察者：保存所有LoginExecutor，登录成功时逐个调用update()
 */
public class LoginSuccessObserver implements LoginObserver {

    private final List<LoginExecutor> executors = new CopyOnWriteArrayList<LoginExecutor>();

    @Override
    public void addExecutors(LoginExecutor loginExecutor) {
        // contains() uses equals, so re-adding the same executor is ignored and it is updated only
        // once per notify.
        if (!executors.contains(loginExecutor)) {
            executors.add(loginExecutor);
        }
    }

    @Override
    public void removeObserver(LoginExecutor loginExecutor) {
        executors.remove(loginExecutor);
    }

    @Override
    public void removeAll() {
        executors.clear();
    }

    @Override
    public void notifyExecutors() {
        for (LoginExecutor executor : executors) {
            executor.update();
        }
    }
}
