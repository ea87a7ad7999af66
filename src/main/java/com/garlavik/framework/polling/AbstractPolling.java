/*
 * Base for pollers that run doPolling as a task on a ScheduleTaskExecutor and pass each outcome to
 * an optional IResultHandler. Subclasses supply checkAndInitialize, doPolling and getData. start
 * ties them together using the interval and executor set by the constructor or the setters.
 */
package com.garlavik.framework.polling;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.util.ScheduleTaskExecutor;

public abstract class AbstractPolling {
    private String requestKey;
    private ScheduleTaskExecutor taskExecutor;
    private Long interval;
    private IResultHandler resultHandler;

    public AbstractPolling() {
    }

    public AbstractPolling(ScheduleTaskExecutor taskExecutor, Long interval) {
        this.taskExecutor = taskExecutor;
        this.interval = interval;
    }

    public ScheduleTaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public void setTaskExecutor(ScheduleTaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    public IResultHandler getResultHandler() {
        return resultHandler;
    }

    public void setResultHandler(IResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public Long getInterval() {
        return interval;
    }

    public void setInterval(Long interval) {
        this.interval = interval;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public void start() {
        // taskExecutor must be set before start, since it is dereferenced right after this call;
        // the boolean returned here does not change whether the task is submitted.
        checkAndInitialize();
        taskExecutor.submitRunnable(interval, new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // An exception is only logged, so the handler still runs and receives null.
                    // The handler is invoked on whatever thread the executor runs the task on.
                    result = doPolling();
                } catch (Exception e) {
                    LogUtil.w(e);
                }
                if (resultHandler != null) {
                    resultHandler.handleResult(result);
                }
            }
        });
    }

    public abstract Object getData(Object... params);

    protected abstract boolean checkAndInitialize();

    /**
     * 必须有后台线程去定时执行这个方法
     * 
     */
    protected abstract Object doPolling() throws Exception;
}
