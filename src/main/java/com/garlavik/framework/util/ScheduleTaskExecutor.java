/*
 * Runs repeated background work on one private scheduler thread, so every task submitted to the
 * same instance takes turns on that single thread.
 */
package com.garlavik.framework.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务执行器：按给定间隔在后台线程反复执行任务
 */
public class ScheduleTaskExecutor {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs the task now and then again interval ms after each run ends.
     */
    public void submitRunnable(Long interval, Runnable task) {
        // Fixed delay, not fixed rate: a run of 300 ms with interval 1000 starts the next run 1300
        // ms after the previous start; a non-positive interval makes the call throw.
        executor.scheduleWithFixedDelay(task, 0, interval, TimeUnit.MILLISECONDS);
    }
}
