/*
 * Runs paged loading for one list and hands results to the view on the UI thread. startLoad()
 * bumps mLoadToken, marks isLoading and asks the cursor's prototype to load with a LoadCallBack.
 * Raw strings go back to the prototype for parsing, and the parsed list returns as FROM_DOMAIN; a
 * UI-thread runnable then advances the cursor and calls loaded(). Errors take the same route to
 * loadErr. Each callback checks its captured token before and after the hop to the UI thread, so
 * results of cancelled or replaced loads are dropped.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces;

import android.os.Looper;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.AutoLoadSelfProcess;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCacheable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceParseable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.PreLoadable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceProcess.net.FaceHttpLoadForAbsViewGetProducer;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataLoadView.DataService;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.util.StringUtil;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Future;

/**
 * 一个列表的加载管理：按游标加载下一页、从头重新加载、取消，把线程池里的结果转到UI线程交给视图回调
 */
public class LoadForViewManager_A {

    private ViewCallBackDispenser_A<List, Exception> mViewCallBackDispenser;
    private LoadCursorSetting mLoadCursorSetting;
    private FaceBaseActivity_1 mActivity;
    /**
     * The same list object the view shows; only onScrollShow reads it, to see how far the last
     * visible row is from the end.
     */
    private List mAllData;

    private Future mFuture;
    private Future mPreLoadFuture;
    /**
     * 每次加载（或取消）加一，回调只处理当前这一次的结果
     */
    private volatile int mLoadToken;
    /**
     * True from startLoad() until the success or error runnable runs on the UI thread, or until
     * cancel() clears it.
     */
    private boolean isLoading;
    /**
     * Consecutive failures, back-key cancels included: two failed loads followed by a back press
     * give 3; a successful page resets it to 0.
     */
    private int mErrTimes;
    private boolean isLoadImagePaused;

    public LoadForViewManager_A(ViewCallBackDispenser_A<List, Exception> viewCallBackDispenser,
                                LoadCursorSetting loadCursorSetting, FaceBaseActivity_1 activity) {
        mViewCallBackDispenser = viewCallBackDispenser;
        mLoadCursorSetting = loadCursorSetting;
        mActivity = activity;
    }

    /**
     * 与视图共用同一个数据列表
     */
    public void setApterData(List allData) {
        mAllData = allData;
    }

    /**
     * 加载下一页。没有下一页时返回false；正在加载时不重复加载
     *
     * @param isShowLoading 是否通知视图显示加载中
     */
    public boolean loadNextPage(boolean isShowLoading) {
        if (mViewCallBackDispenser == null || !mLoadCursorSetting.isHasNext) {
            return false;
        }
        // A load already running, here or as marked on the view, counts as accepted and returns
        // true without a second request.
        if (isLoading || mViewCallBackDispenser.isViewLoading()) {
            return true;
        }
        startLoad(isShowLoading);
        return true;
    }

    /**
     * 取消正在进行的加载，从第一页重新加载
     */
    public boolean reLoadFromStart() {
        if (mViewCallBackDispenser == null) {
            return false;
        }
        // Cancelling first bumps the token, so a late result for the old page cannot land after
        // toStart() has reset the cursor to page 1.
        cancel();
        mLoadCursorSetting.toStart();
        startLoad(true);
        return true;
    }

    /**
     * 返回键：正在加载时取消加载并消费按键
     */
    public boolean OnKeyBack() {
        if (!isLoading) {
            return false;
        }
        // isFromZero tells the view whether the abandoned load was a restart from page 1.
        final boolean isFromZero = mLoadCursorSetting.isReLoadFromSart;
        stopLoadData();
        mErrTimes++;
        mViewCallBackDispenser.loadErr(FaceCallBack.ERR_key_back, mErrTimes, isFromZero,
                new Exception("返回键取消加载"));
        return true;
    }

    /**
     * 取消正在进行的加载与预加载，结果不再回调给视图
     */
    public void stopLoadData() {
        // Read before cancel(), which clears isLoading, so the view's loading flag is reset only
        // when a load was actually running.
        boolean wasLoading = isLoading;
        cancel();
        if (wasLoading && mViewCallBackDispenser != null) {
            mViewCallBackDispenser.setViewLoading(false);
        }
    }

    /**
     * 图片加载的暂停状态（滑动中暂停，停下后恢复），图片加载器本身没有暂停接口
     */
    public void startLoadImage() {
        isLoadImagePaused = false;
    }

    public void pauseLoadImage() {
        isLoadImagePaused = true;
    }

    public void stopLoadImage() {
        isLoadImagePaused = true;
    }

    public boolean isMustPreLoadItem() {
        return mLoadCursorSetting.isMustPreLoadItem;
    }

    /**
     * 停止滑动时调用：向下滑到离末尾不足preSize条时，把下一页预先取到缓存中
     */
    public void onScrollShow(int firstVisible, int lastVisible, boolean isScrollDown) {
        final LoadCursorSetting setting = mLoadCursorSetting;
        // Prefetch only on a downward scroll with no load running, more pages to fetch, caching
        // on, the next page not already cached, a non-empty list and no prefetch in flight.
        if (!isScrollDown || isLoading || !setting.isHasNext || !setting.isMustCaCheLoad
                || setting.isHasReload() || mAllData == null || mAllData.isEmpty()
                || (mPreLoadFuture != null && !mPreLoadFuture.isDone())) {
            return;
        }
        // 只有可预加载的项才预加载
        if (!(setting.getObj() instanceof PreLoadable)
                || lastVisible < mAllData.size() - ((PreLoadable) setting.getObj()).preSize()) {
            // Reached when the prototype is not PreLoadable or the last visible row is still too
            // far from the end: with 40 items and preSize 5, lastVisible 34 returns here and 35
            // prefetches.
            return;
        }
        // Token and page are captured so the UI-thread check can discard the prefetch if a load, a
        // cancel or a page advance happened in the meantime.
        final int token = mLoadToken;
        final int pageNo = setting.getPageNo();
        mPreLoadFuture = DataService.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // A prefetch always goes straight to HTTP through the producer, not through the
                // prototype's own loader.
                FaceHttpLoadForAbsViewGetProducer.getInstance().produce(setting, new FaceCallBack() {
                    @Override
                    public boolean onCallBackData(int from, Object datas, JSONObject js) {
                        final String json = (String) datas;
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // 只在游标还停在这一页时放入缓存
                                if (token == mLoadToken && !isLoading && pageNo == setting.getPageNo()
                                        && !StringUtil.isEmpty(json)) {
                                    ((FaceCacheable) setting.getObj()).inToCache(setting, json);
                                    // Recording the cached page makes isHasReload() true, which
                                    // also blocks further prefetches until the cursor moves past
                                    // this page.
                                    setting.setPreLoadPageNo(pageNo);
                                }
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onCallBackErr(int errCode, Object err) {
                        // 预加载失败不提示，到时候再走网络
                        return false;
                    }
                });
            }
        });
    }

    private void cancel() {
        // Bumping the token first makes the old load's callbacks and already-posted runnables
        // return. The view is not told here; stopLoadData and OnKeyBack tell it themselves.
        mLoadToken++;
        isLoading = false;
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }
        if (mPreLoadFuture != null) {
            mPreLoadFuture.cancel(true);
            mPreLoadFuture = null;
        }
    }

    private void startLoad(boolean isShowLoading) {
        final int token = ++mLoadToken;
        isLoading = true;
        if (isShowLoading) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (token == mLoadToken) {
                        mViewCallBackDispenser.loading();
                    }
                }
            });
        }
        AutoLoadSelfProcess obj = mLoadCursorSetting.getObj();
        // Page number and restart flag are fixed at this point, so loaded() and loadErr report the
        // page that was requested even if the cursor changes later.
        mFuture = obj.loadSelfInWhich_Thread_Source(mLoadCursorSetting,
                new LoadCallBack(token, mLoadCursorSetting.getPageNo(), mLoadCursorSetting.isReLoadFromSart));
    }

    /**
     * 在UI线程执行；已在UI线程时直接执行
     */
    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mActivity.getHandler().post(runnable);
        }
    }

    /**
     * 一次加载的回调：原始数据交给原型解析，解析结果设定分页后交给视图，错误交给视图
     */
    private class LoadCallBack implements FaceCallBack<Object, Object> {
        private final int token;
        private final int pageNo;
        private final boolean isFromZero;

        LoadCallBack(int token, int pageNo, boolean isFromZero) {
            this.token = token;
            this.pageNo = pageNo;
            this.isFromZero = isFromZero;
        }

        @Override
        public boolean onCallBackData(int from, Object datas, JSONObject js) {
            // Checked on the worker thread so that results of an abandoned load are not parsed.
            if (token != mLoadToken) {
                return false;
            }
            AutoLoadSelfProcess obj = mLoadCursorSetting.getObj();
            if (from == FROM_DOMAIN) {
                final List list = (List) datas;
                obj.loadSetting(mLoadCursorSetting, list, this, js);
                // loadSetting has just set isHasNext on this thread; copying it hands the value
                // from this parse to the UI runnable.
                final boolean isHasNext = mLoadCursorSetting.isHasNext;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a cancel or a new load can run between posting and
                        // running.
                        if (token != mLoadToken) {
                            return;
                        }
                        isLoading = false;
                        mErrTimes = 0;
                        // The cursor advances only on success and only on the UI thread: once page
                        // 1 is loaded, the next request asks for page 2.
                        mLoadCursorSetting.toNextPage();
                        mViewCallBackDispenser.loaded(System.currentTimeMillis(), pageNo, isFromZero, isHasNext, list);
                    }
                });
            } else {
                // 网络、缓存得到的是原始字符串，由原型解析后以FROM_DOMAIN回来
                try {
                    ((FaceParseable) obj).parse(mLoadCursorSetting, this, (String) datas);
                } catch (RuntimeException e) {
                    // Any RuntimeException from parsing, including a ClassCastException when the
                    // prototype is not FaceParseable or the data is not a String, becomes ERR_JSON
                    // through this callback, so the token checks still apply.
                    LogUtil.w(e);
                    onCallBackErr(ERR_JSON, e);
                }
            }
            return true;
        }

        @Override
        public boolean onCallBackErr(final int errCode, final Object err) {
            if (token != mLoadToken) {
                return false;
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (token != mLoadToken) {
                        return;
                    }
                    isLoading = false;
                    // Each error adds one: the first failure reports 1 and the second 2, until a
                    // success resets the count.
                    mErrTimes++;
                    mViewCallBackDispenser.loadErr(errCode, mErrTimes, isFromZero, (Exception) err);
                }
            });
            return true;
        }
    }
}
