/*
 * Lazily created singleton that owns one fixed pool of five threads; every caller of getThreadPool
 * shares it, so tasks beyond five wait in the pool's queue.
 */
package com.garlavik.framework.dataLoadView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据加载共用的线程池
 */
public class DataService {

    private static final int POOL_SIZE = 5;

    private static DataService instance;

    private final ExecutorService threadPool = Executors.newFixedThreadPool(POOL_SIZE);

    private DataService() {
    }

    /**
     * Synchronized so concurrent first calls still create just one instance and one pool.
     */
    public static synchronized DataService getInstance() {
        if (instance == null) {
            instance = new DataService();
        }
        return instance;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
