/*
 * Hosts a paged, pull-to-refresh grid whose layout is chosen by an integer view type, with a
 * status overlay stacked above it in one FrameLayout. A single list, mAllData, is created once and
 * handed to both the adapter and the load manager; each page the manager loads comes back through
 * the anonymous callback dispenser, which merges or replaces the list, drives the overlay states
 * and can chain the next page. Becoming the top view triggers the first load and, optionally, a
 * connectivity receiver; leaving the top stops loading and unregisters it. The constructor's steps
 * must run in their written order, because each step reads fields the previous one set.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCommCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceIDSameable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.IsOnTop;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadForViewManager_A;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.ViewCallBackDispenser_A;
import com.garlavik.framework.dataFaceLoadView.faceUI.viewAdapter.FaceListAdapter;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.content.LoadHeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.content.LoadStaggeredGridView;
import com.garlavik.framework.develop.DevRunningTime;
import com.garlavik.framework.develop.Su;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.views.WarnView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AutoLoadView extends FrameLayout implements IsOnTop {


    private static final String TAG = AutoLoadView.class.getSimpleName();

    /**
     * Forwarded to the content view's loading call on every load start.
     */
    public boolean isMustNeedEndTag = true;
    public boolean isMustAutoListenerNetStatus = false;

    /**
     * Selects both the adapter item key and the grid flavour; the accepted values are 1, 2, 3, 4,
     * 5, 6, 7 and 10.
     */
    int viewType = -1;


    private FaceBaseActivity_1 mContext;
    private LoadView mContentView;
    private WarnView mWarnView;


    private FaceListAdapter mFaceListAdapter;


    private boolean isOnTop;

    private boolean isShowWarnView = true;
    private List mAllData;
    /**
     * Non-null only when the cursor setting asks for duplicate removal; it holds the IDs already
     * in mAllData.
     */
    private HashSet<String> removeSameSet;//去重容器
    LoadCursorSetting mLoadCursorSetting;


    private ViewCallBackDispenser_A<List, Exception> mViewCallBackDispenser_A;

    private LoadForViewManager_A mLoadForViewManger;


    /**
     * Copied from the last loaded page and passed to the content view when a new load starts.
     */
    private boolean isHasMoreToLoad = true;
    private boolean isAutoLoadData;

    public AutoLoadView(int viewType, FaceBaseActivity_1 context, LoadCursorSetting cursorSetting,
                        boolean isMustNeedEndTag, boolean isMustAutoListenerNetStatus) {
        // The manager must exist before initData, which hands it the list; the adapter must exist
        // before initViews, which wraps it; mWarnView is created in initViews, so
        // registerListeners and anything touching the overlay must come after that. If the setting
        // does not ask for loading, the dispenser stays null and the manager is built with null.
        super(context);
        this.viewType = viewType;
        mContext = context;
        this.isMustNeedEndTag = isMustNeedEndTag;
        this.isMustAutoListenerNetStatus = isMustAutoListenerNetStatus;
        this.mLoadCursorSetting = cursorSetting;

        if (cursorSetting.isMustNeedLoadData)
            initCallBackDispenser();

        mLoadForViewManger = new LoadForViewManager_A(mViewCallBackDispenser_A, cursorSetting, mContext);

        initData();

        linkViewData();

        initViews();


        registerListeners();

        setAutoLoadData(cursorSetting.isMustNeedLoadData);

    }

    public void setAutoLoadData(boolean isAutoLoadData) {
        mContentView.setAutoLoadData(isAutoLoadData);
    }

    public void setPullToRefreshMode(int mode) {
        this.mContentView.setPullToRefreshMode(mode);
    }

    /**
     * Returns the list object itself, the same one given to the adapter and to the manager, so
     * changes made by callers reach both.
     */
    public List getAllData() {
        return mAllData;
    }

    /**
     * Clears and refills the existing list rather than swapping it, so the adapter and manager
     * keep seeing it; removeSameSet is not updated here.
     */
    public void addAllDataNotifi(List allData) {
        this.mAllData.clear();
        this.mAllData.addAll(allData);
        this.mFaceListAdapter.notifyDataSetChanged();
    }

    public boolean isShowWarnView() {
        return isShowWarnView;
    }

    public void setShowWarnView(boolean isShowWarnView) {
        this.isShowWarnView = isShowWarnView;
    }

    public View getHeadView() {
        return mContentView.getHeadView();
    }

    public void setHeadView(View headView) {
        this.mContentView.setHeadView(headView);
    }

    private void initCallBackDispenser() {

        mViewCallBackDispenser_A = new ViewCallBackDispenser_A<List, Exception>() {

            // Reads and writes of this flag are synchronized on the dispenser instance.
            private boolean isViewLoading;

            @Override
            public synchronized boolean isViewLoading() {
                return isViewLoading;
            }

            public synchronized void setViewLoading(boolean viewLoading) {
                isViewLoading = viewLoading;
            }

            @Override
            public void loading() {
                setViewLoading(true);
                // Overlay state 1 is shown only while nothing has been loaded yet and the overlay
                // is enabled.
                if ((mAllData == null || mAllData.size() == 0) && isShowWarnView) {
                    mWarnView.setLoadStats(1);
                }

                mContentView.loading(isHasMoreToLoad, isMustNeedEndTag);
            }

            @Override
            public void loaded(Long loadTime, int thisPageNumber, boolean isFromZero, boolean isHasMoreToload, List data) {


                // A reload from the start may empty the list and the ID set before the page is
                // checked, so an empty first page still leaves an empty list.
                if (isFromZero && mLoadCursorSetting.isReLoadFromSartRemoveAll) {
                    if (removeSameSet != null)
                        removeSameSet.clear();
                    mAllData.clear();
                }


                if (data != null && data.size() > 0) {

                    int showType = mLoadCursorSetting.MustLoadedShowType;

                    // Only show type 1 accumulates pages; for any other type each non-empty page
                    // replaces the list. For example, with 20 items held and a 10-item page 2,
                    // type 1 gives 30 items and type 0 gives 10.
                    if (isFromZero || showType != 1) {
                        if (removeSameSet != null)
                            removeSameSet.clear();
                        mAllData.clear();
                    }
                    addInToCache(data);
                } else {
                    noDataCallBack();
                }


                if (mFaceListAdapter != null) {
                    mFaceListAdapter.notifyDataSetChanged();
                }


                // Resetting the flag on every reload from zero lets the one-time callback fire
                // again once per fresh start.
                if (isFromZero) {
                    isFaceCommCallBackOneTimes = false;
                }

                if (faceCommCallBackOneTimes != null && !isFaceCommCallBackOneTimes) {
                    isFaceCommCallBackOneTimes = true;
                    faceCommCallBackOneTimes.callBack(mAllData);

                    // After the one-time callback, this setting turns off auto-loading and forces
                    // the local has-more value to false, so the content view and the chaining
                    // check below both see no further pages.
                    if (mLoadCursorSetting.isMustLoadOnlyOneTimes) {
                        setAutoLoadData(false);
                        mLoadCursorSetting.isHasNext = false;
                        isHasMoreToload = false;
                    }

                }

                // This must follow the one-time block so that a forced false is the value stored.
                isHasMoreToLoad = isHasMoreToload;

                mContentView.loaded(loadTime, thisPageNumber, isFromZero, isHasMoreToload, data);

                // The refresh banner shows for reloads from zero and for any page reported as
                // number 1.
                if (isFromZero || thisPageNumber == 1)
                    showRefreshSuccess();

                if (isShowWarnView)
                    mWarnView.setLoadStats(0);

                // State 4 replaces state 0 when the list is still empty after merging, so an empty
                // result ends on state 4.
                if (StringUtil.isEmpty(mAllData) && isShowWarnView) {
                    mWarnView.setLoadStats(4);
                }

                // The loading flag is cleared before deciding whether to chain, because
                // loadNextPage may start a new load at once.
                setViewLoading(false);
                boolean isGoonLoad = DevRunningTime.isGoonLoadByRunningTime(mAllData, mContext);

                if (isGoonLoad && isHasMoreToload) {
                    mLoadForViewManger.loadNextPage(true);
                }

            }

            @Override
            public void loadErr(int errKey, int errTimes, boolean isFromZero, Exception... errs) {

                // Errors go to the content view first; the overlay then receives the error key
                // together with the adapter's current item count.
                mContentView.loadErr(errKey, errTimes, isFromZero, errs);

                if (isShowWarnView)
                    mWarnView.setErrKey(errKey, mFaceListAdapter.getCount());

                setViewLoading(false);

            }
        };
    }

    private void noDataCallBack() {
        if (faceCommCallBackForNOData != null) {
            faceCommCallBackForNOData.callBack();
        }
    }

    private void linkViewData() {
        // Each branch creates a fresh adapter and sets its item key; view type 6 falls through
        // every branch and leaves the adapter null, and any value not listed throws.
        if (viewType == 4) {
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(3);
        } else if (viewType == 1) {
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(1);
        } else if (viewType == 2) {
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(1);
        } else if (viewType == 10) {
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(6);
        } else if (viewType == 3) {
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(2);
        } else if (viewType == 5) {
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(4);
        } else if (viewType == 7) {
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(5);
        } else if (viewType != 6) {
            if (viewType != 10) {
                throw new IllegalArgumentException("Illegal view type, please check ViewKeys.class!");
            }
            mFaceListAdapter = new FaceListAdapter(mContext);
            mFaceListAdapter.setItemViewKey(2);
        }

        // The adapter gets the list created in initData, which is why initData must run first.
        if (mFaceListAdapter != null)
            mFaceListAdapter.setList(mAllData);

    }

    private void addInToCache(List data) {
        // When sorting is requested this method adds nothing.
        if (!mLoadCursorSetting.isMustSort) {

            // The ID check applies to every page, the first included, so that later pages find
            // its IDs in removeSameSet.
            if (mLoadCursorSetting.isMustRemoveTheSame) {

                for (Object item : data) {

                    // With duplicate removal on, every item must implement FaceIDSameable, or the
                    // cast throws ClassCastException.
                    FaceIDSameable mFaceIDSameable = (FaceIDSameable) item;


                    // The first item with a given ID wins; later ones are logged and dropped,
                    // including repeats within the same page.
                    if (!removeSameSet.contains(mFaceIDSameable.getID())) {
                        removeSameSet.add(mFaceIDSameable.getID());
                        mAllData.add(mFaceIDSameable);
                    } else {
                        Su.log("重复的ID" + mFaceIDSameable);
                    }

                }

            } else
                mAllData.addAll(data);
        }

    }

    /**
     * Delegates the back-key decision to the load manager and returns its answer.
     */
    public boolean onKeyBack() {
        return mLoadForViewManger.OnKeyBack();
    }


    private void registerListeners() {
        // A retry from the overlay loads the next page through the manager.
        mWarnView.setOnLoadErrorListener(new WarnView.OnLoadErrorListener() {
            @Override
            public void onAgainRefresh() {
                mLoadForViewManger.loadNextPage(true);

            }
        });
    }

    private void initData() {
        mAllData = new ArrayList();

        // The ID set is created only here, so later code must check it for null.
        if (mLoadCursorSetting.isMustRemoveTheSame) {
            removeSameSet = new HashSet();
        }

        mLoadForViewManger.setApterData(mAllData);
    }

    private void initViews() {

        // Cases 1, 2 and 3 pick between image, swipe-list and waterfall modes of the header grid,
        // 4 uses the staggered grid, and 5, 7 and 10 set 4, 3 and 2 columns; every other value
        // gets a plain header grid.
        switch (viewType) {
            case 1:
                mContentView = new LoadHeaderGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                ((LoadHeaderGridView) mContentView).setImageShow();
                ((LoadHeaderGridView) mContentView).showSwipeListPage();
                break;
            case 2:
                mContentView = new LoadHeaderGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                ((LoadHeaderGridView) mContentView).showSwipeListPage();
                break;
            case 3:
                mContentView = new LoadHeaderGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                ((LoadHeaderGridView) mContentView).showWaterFallPicPage();
                break;
            case 4:
                mContentView = new LoadStaggeredGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                break;
            case 5:
                mContentView = new LoadHeaderGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                ((LoadHeaderGridView) mContentView).setNumColumns(4);
                break;
            case 7:
                mContentView = new LoadHeaderGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                ((LoadHeaderGridView) mContentView).setNumColumns(3);
                break;
            case 10:
                mContentView = new LoadHeaderGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                ((LoadHeaderGridView) mContentView).setNumColumns(2);
                break;
            default:
                mContentView = new LoadHeaderGridView(mContext, mLoadForViewManger, mFaceListAdapter);
                break;

        }

        // The grid is added first and the overlay second, so the overlay is stacked above it and
        // both fill the frame.
        addView(mContentView.getMainView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mWarnView = new WarnView(mContext);
        addView(mWarnView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    @Override
    public boolean isOnTop() {
        return isOnTop;
    }

    @Override
    public void setOnTop(boolean isOnTop) {
        this.isOnTop = isOnTop;


        // Becoming the top view starts the first load only when the list is empty, so switching
        // back to a filled view does not reload it.
        if (isOnTop) {

            if (isMustAutoListenerNetStatus) {
                setNetListener();
            }
            if (mAllData != null && mAllData.size() == 0) {

                mLoadForViewManger.loadNextPage(true);
            }

            mLoadForViewManger.startLoadImage();

            if (DevRunningTime.isSuTestM_C) {
                DevRunningTime.isGoonLoadByRunningTime(mAllData, mContext);
            }

        } else {
            if (isMustAutoListenerNetStatus) {
                setDisNetListener();
            }
            mLoadForViewManger.stopLoadData();

            mLoadForViewManger.stopLoadImage();
        }
    }


    private void setNetListener() {
        // The receiver is built lazily and reused until setDisNetListener clears it, after which a
        // new one is built.
        if (mConnectivityChangedReceiver == null)
            mConnectivityChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The connectivity broadcast carries NetworkInfo under this extra; a missing
                    // value counts as offline.
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    boolean hasNetToDoSome;
                    if (networkInfo != null && networkInfo.isConnected()) {
                        hasNetToDoSome = true;
                    } else {
                        hasNetToDoSome = false;
                    }
                    Su.log("接收网络监听  hasNetToDoSome  " + hasNetToDoSome);
                    if (hasNetToDoSome) {
                        hasNetToDoSome();
                    } else {
                        unHasNet();
                    }
                }
            };
        mContext.registerReceiver(mConnectivityChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void setDisNetListener() {
        if (mConnectivityChangedReceiver != null) {
            // Nulling the field after unregistering keeps a second call from unregistering twice.
            mContext.unregisterReceiver(mConnectivityChangedReceiver);
            mConnectivityChangedReceiver = null;
        }
    }


    private void unHasNet() {
        if (!isOnTop()) {

        }

    }

    private void hasNetToDoSome() {
        // Reconnecting only triggers a load when this view is on top and still has no data.
        if (isOnTop() && mAllData != null && mAllData.size() == 0) {
            mLoadForViewManger.loadNextPage(true);
        }
    }

    /**
     * Returns the manager's result for restarting loading from the first page.
     */
    public boolean reLoadFromStart() {
        return this.mLoadForViewManger.reLoadFromStart();
    }


    /**
     * Sets overlay state 11, then after 2000 ms switches it to 12 through the activity's handler.
     */
    private void showRefreshSuccess() {

        mWarnView.setLoadStats(11);

        mContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWarnView.setLoadStats(12);
            }
        }, 2000);
    }



    /**
     * Clears the shared list and ID set in place and drops the one-time callback so it cannot fire
     * again.
     */
    public void onDestroy() {
        isFaceCommCallBackOneTimes = false;
        faceCommCallBackOneTimes = null;
        mAllData.clear();
        if (removeSameSet != null)
            removeSameSet.clear();
    }

    public LoadView getContentView() {
        return mContentView;
    }

    private BroadcastReceiver mConnectivityChangedReceiver;

    /**
     * Called from the loaded callback whenever a page arrives null or empty.
     */
    FaceCommCallBack faceCommCallBackForNOData;
    /**
     * Receives the full list once per reload from zero; isFaceCommCallBackOneTimes records that it
     * has already fired.
     */
    FaceCommCallBack faceCommCallBackOneTimes;
    boolean isFaceCommCallBackOneTimes;

    public void setLoadedCallBack(FaceCommCallBack faceCommCallBack) {
        faceCommCallBackOneTimes = faceCommCallBack;
    }

    public void setNoDataCallBack(FaceCommCallBack faceCommCallBack) {
        faceCommCallBackForNOData = faceCommCallBack;
    }

    public void setSelectIndex(int selectIndex) {
        mContentView.setSelectIndex(selectIndex);
    }

    /**
     * Removal uses the list's equality checks; the removed items' IDs stay in removeSameSet, so
     * later pages carrying them are still dropped until the set is cleared.
     */
    public void removeAllData(List dealList) {
        mAllData.removeAll(dealList);
        mFaceListAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mFaceListAdapter.notifyDataSetChanged();
    }

    public void setOnInterceptRefreshListener(LoadView.OnInterceptRefreshListener mOnInterceptRefreshListener) {
        this.mContentView.setOnInterceptRefreshListener(mOnInterceptRefreshListener);
    }
}
