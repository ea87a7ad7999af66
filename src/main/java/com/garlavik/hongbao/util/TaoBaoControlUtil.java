/*
 * Returns the Taobao Site from the in-memory copy or from the site table. It starts SiteFilterTask
 * to refresh the site when no save time is stored or the stored one is at least 8 hours old.
 */
package com.garlavik.hongbao.util;

import android.text.TextUtils;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.Site;
import com.garlavik.hongbao.db.TaoBaoSiteTable;
import com.garlavik.hongbao.task.SiteFilterTask;

public class TaoBaoControlUtil {
    public static Site getTaoBaoSite() {
        Site dealSite = null;
        String timeStr = PreferencesUtils.getString("site_save_time");

        // With no save time, nothing is read and null is returned on this call.
        if (TextUtils.isEmpty(timeStr)) {
            SiteFilterTask siteFilterTask = new SiteFilterTask();
            siteFilterTask.execute();
        } else {
            try {
                //从全局中获取（为了优化性能）
                if (Tao800Application.mTaobaoSite == null) {
                    dealSite = TaoBaoSiteTable.getInstance().getTaoBaoSite();
                } else {
                    dealSite = Tao800Application.mTaobaoSite;
                }
				/*
				 site过期时间为8小时，过期后重新请求
				*/
                if ((System.currentTimeMillis() - Long.valueOf(timeStr)) >= 1000 * 60 * 60 * 8) {
                    SiteFilterTask siteFilterTask = new SiteFilterTask();
                    siteFilterTask.execute();
                }
            } catch (Exception e) {
                // A save time that Long.valueOf cannot parse, or a failing table read, lands here
                // and makes the method return null.
                LogUtil.w(e);
                dealSite = null;
            }
        }

        return dealSite;
    }
}
