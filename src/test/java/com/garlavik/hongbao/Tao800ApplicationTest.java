/*
 * Checks two things the Robolectric-created Tao800Application does. Its startup has already
 * recorded the version code in preferences. Its doBackTransaction drops polling-cache entries
 * saved days ago and keeps fresh ones.
 */
package com.garlavik.hongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.store.DB.DatabaseManager;
import com.garlavik.framework.store.DB.beans.DataPollingCache;
import com.garlavik.framework.store.sharePer.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Tao800ApplicationTest {

    @Test
    public void startRecordsVersionAndClearsExpiredCache() {
        // Robolectric created this application from the manifest, so it must be the same instance
        // Application.getInstance returns.
        Tao800Application app = (Tao800Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        // 新版本首次启动：用户表升级后记下当前版本
        assertEquals(app.getVersionCode(), PreferencesUtils.getInteger("current_app_vison"));

        DataPollingCache cache = DataPollingCache.getInstance();
        cache.save("http://api.shop.example/old", "old");
        // Backdates every dpc row by three days (3 × 86 400 000 ms). Only the old entry exists at
        // that point, so the new one saved next stays current.
        DatabaseManager.getInstance().openDatabase(AppConfig.DEFAULT_DATABASE)
                .execSql("UPDATE dpc SET save_time = ?", System.currentTimeMillis() - 3 * 86400000L);
        cache.save("http://api.shop.example/new", "new");

        // Must remove the three-day-old entry and keep the new one.
        app.doBackTransaction();

        assertNull(cache.load("http://api.shop.example/old"));
        assertEquals("new", cache.load("http://api.shop.example/new"));
    }
}
