/*
 * Application subclass that runs startup setup and background cache cleanup, and holds app-wide
 * static state. doBusyTransaction initializes config, the screen display and the network service
 * singleton, then alters the user table only when isNewVison() is true. doBackTransaction removes
 * image, key-value and polling cache entries older than two days. On low memory the image loader
 * cache is flushed and cleared before the superclass handler runs. commonWebViewList is created,
 * filled and emptied by BaseShangChengWebViewActivity.
 */
package com.garlavik.hongbao;

import android.app.Activity;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.image.image13.Image13lLoader;
import com.garlavik.framework.store.DB.AlertUserTableUtils;
import com.garlavik.framework.store.DB.beans.DataPollingCache;
import com.garlavik.framework.store.DB.beans.Image;
import com.garlavik.framework.store.DB.beans.KeyValue;
import com.garlavik.hongbao.beans.Site;

import java.util.ArrayList;
import java.util.List;

public class Tao800Application extends Application {


    /**
     * Sent to pages as rank by BaseShangChengWebViewActivity.user_rank; it starts at 0.
     */
    public static int userGrade = 0;
    public static boolean isNativeDealWebView;

    @Override
    public void doBusyTransaction() {

        AppConfig.init();

        LogUtil.w("Application doBusyTransaction 2");
        ScreenUtil.setContextDisplay(this);

        SuNetEvn.getInstance();	// 启动网络服务

        if(isNewVison()){
            AlertUserTableUtils.alertUserTable();
        }

    }

    @Override
    public void doBackTransaction() {
        LogUtil.w("Application doBackTransaction ");
        clearExpiredCache(2);
    }


    /**
     * 清除过期N天的缓存
     */
    public static void clearExpiredCache(int days) {
        // The same day count is applied to all three caches, so one call ages out images,
        // key-values and polling data together.
        Image.getInstance().removeExpired(days);
        KeyValue.getInstance().removeExpired(days);
        DataPollingCache.getInstance().removeExpired(days);

    }


    private void flashCache(){
        Image13lLoader.getInstance().flushCache();
        Image13lLoader.getInstance().clearCache();
    }


    @Override
    public void onLowMemory() {
        // The cache is released before super.onLowMemory runs, so the base handling sees the freed
        // memory.
        flashCache();
        super.onLowMemory();
    }

    @Override
    public void checkService() {
    }


    public static int usedImageType = 0;// 使用图片模式

    public static int mClickCount;//首页点击次数

    public static int netType;
    public static boolean statistics;
    public static boolean isErrorChange;
    public static String firstRebateUrl ="";

    public static Site mTaobaoSite;

    /**
     * 排除不能打开的 链接
     */
    public static String  IsSchemaBlacklist;

    public static String IsTaoBaoState;

    /**
     * 不能打开淘宝的提示链接地址
     */
    public static  String TaoBaoCloseUrl;

    public static boolean IsTaoBaoLoginClose;

    public static boolean IsBoutiqueComingSoon;


    public static int  IsBoutiqueBegin;

    public static final String TAOBAO_APP_STATE_UPDATE ="update";

    public static final String TAOBAO_APP_STATE_NONE ="none";

    public static boolean isFirstReBate;

    public static String userLikeIds;

    /**
     * 曝光展示列表
     */
    public static List<String> exposureDealList = new ArrayList<>();
    /**
     * 曝光当前版本号
     */
    public static String exposeVersion = "";


    /**
     * 即将开始广播
     */
    public static final String COMING_SOON_ACTION = "coming_soon_action";
    /**
     * 分类切换广播
     */
    public static final String CATEGORY_SWITCH_ACTION = "category_switch";


    /**
     * Starts null. initListActivity creates it with capacity 3 and adds activities to it.
     * clearWebViewList finishes every listed activity and sets the list back to null, so readers
     * must expect null.
     */
    public static List<Activity> commonWebViewList ;

}
