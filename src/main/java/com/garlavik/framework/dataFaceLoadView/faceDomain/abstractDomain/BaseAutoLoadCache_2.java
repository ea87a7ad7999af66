/*
 * Loads pages of data for a view: loadSelfInWhich_Thread_Source submits a task to the DataService
 * thread pool. That task first tries to deliver a JSON string held in the setting's preLoadString
 * to the callback, and otherwise hands the request to the HTTP producer. loadSetting then decides
 * whether another page exists, either from the JSON "has_next" flag or by comparing the page size.
 * Every cache method reads or clears that one preLoadString field, so the LoadCursorSetting object
 * is the whole cache store and is shared between the caller and the pool thread.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.AutoLoadSelfProcess;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCacheable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceProcess.net.FaceHttpLoadForAbsViewGetProducer;
import com.garlavik.framework.dataLoadView.DataService;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.develop.Su;
import com.garlavik.framework.util.StringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAutoLoadCache_2 extends BaseInViewGroup_1 implements
        AutoLoadSelfProcess<JSONObject, Object>, FaceCacheable<LoadCursorSetting, String>, Serializable {
    public BaseAutoLoadCache_2(int viewKey) {
        super(viewKey);
    }

    /**
     * 如果解析成功之后，还想最终根据數據內容來對設定操作再次判斷，那就繼承後再來擴展实现这个方法
     *
     * @param mLoadSetting
     * @param json
     */
    protected void loadSettingByJson(LoadCursorSetting mLoadSetting,
                                     FaceCallBack mFaceCallBack, JSONObject json) {
        // A null json, a missing "has_next" key or a non-boolean value all end with isHasNext set
        // to false, so paging stops instead of looping.
        if (json != null) {
            try {
                mLoadSetting.isHasNext = json.getBoolean("has_next");
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadSetting.isHasNext = false;
            }
        } else {
            mLoadSetting.isHasNext = false;
        }
    }

    /**
     * 根据给予的加载方式的规则设定操作，如果解析成功之后，還想最終根據數據內容來對設定操作再次判斷，那就繼承後再來
     * 擴展重载loadSettingByJson
     *
     * @param mLoadSetting
     * @param json
     */
    @Override
    public void loadSetting(LoadCursorSetting mLoadSetting, Object data,
                            FaceCallBack mFaceCallBack, JSONObject json) {
        // Type 1 trusts the server's "has_next" flag. Type 4 guesses from the page size: with
        // MustEverTimeNumber 20, a list of 20 gives true and a list of 15 gives false.
        if (mLoadSetting.MustLoadMoreType == 1) {
            loadSettingByJson(mLoadSetting, mFaceCallBack, json);
        } else if (mLoadSetting.MustLoadMoreType == 4) {
            if (data != null) {
                try {
                    // If data is not a List, the cast throws. The exception is only logged, and
                    // isHasNext keeps whatever value it had before.
                    List list = (List) data;
                    mLoadSetting.isHasNext = mLoadSetting.MustEverTimeNumber != list.size() ? false
                            : true;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            } else {
                mLoadSetting.isHasNext = false;
            }
        } else {
            // Any other type reports ERR_Load_setting to the callback and stops paging.
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_Load_setting,
                    new RuntimeException("没有设置loadSetting的加载方式"));
            mLoadSetting.isHasNext = false;
        }
    }

    /**
     * loadSelfInWhich_Thread_Source 默认先从缓存加载，没有缓存时由HttpLoad代理实现， 但如果想自己实现则可以改造这个方法
     *
     * @param mLoadSetting
     * @param mFaceCallBack
     * @return
     */
    @Override
    public Future loadSelfInWhich_Thread_Source(final LoadCursorSetting mLoadSetting,
                                                final FaceCallBack mFaceCallBack) {
        // The work runs on a pool thread, so the callback methods are invoked off the caller's
        // thread. The returned Future is the caller's only handle on the task.
        return DataService.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // HTTP is tried only when the cache step reports false, so a cache hit skips the
                // network for that call.
                if (!loadTrueByMCache(mLoadSetting, mFaceCallBack)) {
                    loadTrueByHttp(mLoadSetting, mFaceCallBack);
                }
            }
        });
    }

    @Override
    public boolean loadTrueByMCache(final LoadCursorSetting mLoadSetting,
                                    final FaceCallBack mFaceCallBack) {
        /***
         * 1、如果是必须自动过cache加载的，2、同时不是首次加载的（加载方式的是否为真，在首次的时候为真）。
         * 3、使用cshe缓存的选项配置还没有加载完成（有true的数量就说明还需要从cACHE中load。全为false的时候，便表示不再从cache里加载
         */
        boolean isLoadSucess = false;
        // All three must hold: cache loading is enabled, this is not a reload from the start, and
        // the setting still reports reload entries.
        if (mLoadSetting.isMustCaCheLoad == true && mLoadSetting.isReLoadFromSart == false
                && mLoadSetting.isHasReload() == true) {

            // removeFromCache is used rather than getFromCache, so a stored string is delivered
            // once and the next call falls through to HTTP.
            String json = removeFromCache(mLoadSetting);
            // An empty string counts as no cache, and the method returns false.
            if (!StringUtil.isEmpty(json)) {
                mFaceCallBack.onCallBackData(FaceCallBack.FROM_CACHE,
                        json, null);
                isLoadSucess = true;
            }

        }
        return isLoadSucess;

    }

    /**
     * 自己实现这个方法要注意在未有缓存存在的时候保存本次网络数据到缓存池中
     */
    @Override
    public boolean loadTrueByHttp(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack) {
        // Returns whatever the shared producer's produce reports for this setting and callback.
        return FaceHttpLoadForAbsViewGetProducer.getInstance()
                .produce(mLoadSetting, mFaceCallBack);
    }

    @Override
    public boolean loadTrueByDBCache(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack) {
        // Loading from a database cache is not performed; the method always reports false.
        return false;
    }

    @Override
    public boolean loadTrueByFileCache(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack) {
        // Loading from a file cache is not performed; the method always reports false.
        return false;
    }

    @Override
    public boolean inToCache(LoadCursorSetting setting, String value) {
        // Only one string is kept per setting, so each call replaces the previous value.
        setting.preLoadString = value;
        Su.log("缓存入池");
        return true;
    }

    @Override
    public String getFromCache(LoadCursorSetting setting) {
        Su.log("缓存出池");
        // Unlike removeFromCache, the value stays in place and can be read again.
        return setting.preLoadString;
    }

    @Override
    public String removeFromCache(LoadCursorSetting setting) {
        // Returns the previous value. Only a non-empty value is cleared, so an empty string stays
        // and is returned as is.
        String json = setting.preLoadString;
        if (!StringUtil.isEmpty(json)) {
            setting.preLoadString = null;
            Su.log("缓存出池 清空 rem");
        }
        return json;
    }

    @Override
    public String clear(LoadCursorSetting setting) {
        // Same result as removeFromCache, except the log line is written even when nothing is
        // held.
        String json = setting.preLoadString;
        Su.log("缓存出池 清空clear");
        if (!StringUtil.isEmpty(json)) {
            setting.preLoadString = null;
        }
        return json;
    }

    @Override
    public void clearAll(LoadCursorSetting setting) {
        // Nulls the field unconditionally, including an empty string that clear would leave in
        // place.
        setting.preLoadString = null;
    }

}
