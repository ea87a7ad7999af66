/*
 * Keeps one Database per file name for the whole process, each created on first request against
 * the application context. A holder-class singleton serves the instances. openDatabase is
 * synchronized, so two threads asking for the same new name get the same instance.
 */
package com.garlavik.framework.store.DB;

import com.garlavik.framework.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字缓存数据库，每个名字只有一个Database
 */
public class DatabaseManager {

    private final Map<String, Database> databases = new HashMap<String, Database>();

    private DatabaseManager() {
    }

    private static class DatabaseManagerHolder {
        private static DatabaseManager instance = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return DatabaseManagerHolder.instance;
    }

    public synchronized Database openDatabase(String name) {
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(Application.getInstance(), name);
            databases.put(name, database);
        }
        return database;
    }
}
