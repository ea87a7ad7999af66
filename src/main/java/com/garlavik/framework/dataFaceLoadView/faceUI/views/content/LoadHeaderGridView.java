/*
 * Shows paged data in a pull-to-refresh grid that carries a header container and two footers, and
 * turns a load manager's callbacks into UI state. The constructor inflates and wires the views
 * before it attaches the adapter. Pulling down restarts loading from the first page, and an idle
 * stop at the end after an upward fling asks for the next page. The loading, loaded and loadErr
 * callbacks then end the refresh and choose between the loading footer and the end footer. A
 * floating button switches items between a one-column list and a two-column grid.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.views.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.AdapterViewOnItemClickListener;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadForViewManager_A;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.viewAdapter.FaceListAdapter;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.pulltorefresh.PullToRefreshBase_1;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;

import java.util.List;

public class LoadHeaderGridView extends LoadView {
  private static final String TAG = LoadHeaderGridView.class.getSimpleName();
  private FaceBaseActivity_1 mContext;
  private PullToRefreshHeaderGridView_3 mPullToRefreshHeaderGridView;
  private HeaderGridView mHeaderGridView;
  private FaceListAdapter mDealSwipeListAdapter;
  private ImageView mSwitchModelIv;
  private LoadForViewManager_A mLoadForViewManager;
  /**
   * False means grid mode, and the flag starts false, so the first tap on the switch button moves
   * to the list.
   */
  private boolean isList;
  private View mFooterView;
  private View mSpecialFooterView;
  /**
   * Holds the last end-tag choice passed to loading() and is read by checkIfHasMoreToLoad. Before
   * any loading() call, the end footer shows when no pages remain.
   */
  private boolean isMustNeedEndTag = true;
  public LoadHeaderGridView(FaceBaseActivity_1 context, LoadForViewManager_A loadForViewManager, FaceListAdapter dealSwipeListAdapter){
    mContext = context;
    mLoadForViewManager = loadForViewManager;
    mDealSwipeListAdapter = dealSwipeListAdapter;
    // initViews must run first because registerListeners and setAdapter both use the grid it
    // creates. As a result, the header and both footers are in place before the adapter is
    // attached.
    initViews();
    registerListeners();
    mHeaderGridView.setAdapter(mDealSwipeListAdapter);
  }
  private void initViews() {
    mainView = LayoutInflater.from(mContext).inflate(R.layout.layer_base_listview, null);
    mPullToRefreshHeaderGridView = (PullToRefreshHeaderGridView_3) mainView.findViewById(R.id.pull_header_grid_view);
    mPullToRefreshHeaderGridView.setMode(PullToRefreshBase_1.MODE_PULL_DOWN_TO_REFRESH);
    mHeaderGridView = mPullToRefreshHeaderGridView.getRefreshableView();
    mSwitchModelIv = (ImageView) mainView.findViewById(R.id.iv_switch_model);

    mFooterView = LayoutInflater.from(mContext).inflate(R.layout.include_list_footer, null);
    mSpecialFooterView = View.inflate(mContext, R.layout.list_footer, null);
    // Each footer is added and then left GONE, so it takes no space until a load callback shows
    // it.
    addFooterView();
    addSpecialFooterView();
    hideFooterView();
    hideSpecialFootView();

    mHeaderViewContainer = new FrameLayout(mContext);
    mHeaderGridView.addHeaderView(mHeaderViewContainer);
  }

  private void registerListeners() {
    mSwitchModelIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored while the adapter has no items, so the mode cannot change on an empty
        // page.
        if (v == mSwitchModelIv&&mDealSwipeListAdapter.getCount()!=0) {
          if (!isList) {
            showSwipeListPage();
          } else {
            showWaterFallPicPage();
          }
          setSwitchImage();
        }
      }
    });
    PullToRefreshBase_1.OnRefreshListener onRefreshListener = new PullToRefreshBase_1.OnRefreshListener() {
      @Override
      public void onRefresh(boolean isFromBottom) {
        // Any intercept listener is told first, and then the manager reloads from the first page.
        // Both footers are hidden afterwards, so neither an old end marker nor a loading row stays
        // visible during the reload.
        if (mOnInterceptRefreshListener != null) {
          mOnInterceptRefreshListener.onInterceptRefresh();
        }
        mLoadForViewManager.reLoadFromStart();
        hideFooterView();
        hideSpecialFootView();
      }
    };
    mPullToRefreshHeaderGridView.setOnRefreshListener(onRefreshListener);
    // onMoveUp hides the switch button and onMoveDown shows it, in both cases with an animation.
    HeaderGridView.OnMoveTouchListener moveTouchListener = new HeaderGridView.OnMoveTouchListener() {
      @Override
      public void onMoveUp() {
        setSwitchModelStatus(false);
      }

      @Override
      public void onMoveDown() {
        setSwitchModelStatus(true);
      }
    };
    mHeaderGridView.setOnMoveTouchListener(moveTouchListener);
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions count the header cells, and a header fills a whole grid row, so header count
        // times column count is subtracted. For example, with one header and two columns, position
        // 5 becomes item 3.
        int tempPos = position-mHeaderGridView.getHeaderViewCount()*mHeaderGridView.getColumnsNum();
          // The range check drops taps on header and footer cells. Every non-null item is cast to
          // AdapterViewOnItemClickListener, so an item of another type makes the cast throw.
          if (tempPos >= 0 && tempPos < mDealSwipeListAdapter.getList().size()) {
            Object item = mDealSwipeListAdapter.getList().get(tempPos);
            if (item != null) {
              AdapterViewOnItemClickListener mAdapterViewOnItemClickListener = (AdapterViewOnItemClickListener) item;
              mAdapterViewOnItemClickListener.OnItemClickListener(mContext, view, tempPos, mDealSwipeListAdapter.getList());
            }
          }
      }
    };
    mHeaderGridView.setOnItemClickListener(mOnItemClickListener);
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
      boolean isImageLoadPaused;
      int mTotalItemCount;
      int mVisibleItemCount;

      int mFirstItem;
      private boolean isScrollDown;
      private boolean isScrollEnd;

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Equal first positions count as scrolling down. The end is reached once the last visible
        // cell reaches the total: first 10, visible 6 and total 16 give 16 >= 16.
        isScrollDown = mFirstItem <= firstVisibleItem;
        mFirstItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
        isScrollEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
      }
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is requested only when scrolling stops at the end, automatic loading is on
        // and the pull view reports an upward fling.
        if (scrollState == SCROLL_STATE_IDLE && isScrollEnd && isAutoLoadData && mPullToRefreshHeaderGridView.isFlingUp()) {
          mLoadForViewManager.loadNextPage(true);
        }
        switch (scrollState) {
          case SCROLL_STATE_IDLE:
            // When the manager wants preloading, it receives the range from the first visible cell
            // to one past the last, plus the last scroll direction.
            if (mLoadForViewManager.isMustPreLoadItem()) {
              mLoadForViewManager.onScrollShow(mFirstItem, mFirstItem + mVisibleItemCount, isScrollDown);
            }
            // isImageLoadPaused records that a fling paused image loading. Each pause is matched by one
            // start, and repeated states cause no extra calls.
            if (isImageLoadPaused) {
              mLoadForViewManager.startLoadImage();
              isImageLoadPaused = false;
            }

            break;
          case SCROLL_STATE_TOUCH_SCROLL:
            // A direct touch drag also resumes image loading that a fling paused.
            if (isImageLoadPaused) {
              mLoadForViewManager.startLoadImage();
              isImageLoadPaused = false;
            }
            break;
          case SCROLL_STATE_FLING:
            if (!isImageLoadPaused) {
              mLoadForViewManager.pauseLoadImage();
              isImageLoadPaused = true;
            }
            break;
        }
      }
    };
    mHeaderGridView.setOnScrollListener(mOnScrollListener);
  }
  protected void setSwitchModelStatus(boolean isVisible) {

    // The animation runs only when visibility actually changes, so repeated move events do not
    // restart the show or hide animation. Hiding uses GONE, so the button frees its space.
    if (mSwitchModelIv != null) {
      if (isVisible) {
        if (mSwitchModelIv.getVisibility() != View.VISIBLE) {
          mSwitchModelIv.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_show_switch_image));
          mSwitchModelIv.setVisibility(View.VISIBLE);
        }
      } else {
        if (mSwitchModelIv.getVisibility() == View.VISIBLE) {
          mSwitchModelIv.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_hide_switch_image));
          mSwitchModelIv.setVisibility(View.GONE);
        }
      }
    }
  }
  protected void setSwitchImage() {
    // Hides the switch button when the adapter list is empty. With items present, the button's
    // visibility is left as it is.
    if (StringUtil.isEmpty(mDealSwipeListAdapter.getList())) {
      mSwitchModelIv.setVisibility(View.GONE);
    } else if (!isList) {
    }
  }
  public void showWaterFallPicPage() {
    // Both modes set the column count and the item view key together, then notify the adapter so
    // existing items are rebuilt with the new layout. isList records which mode is active.
    mHeaderGridView.setNumColumns(2);
    mDealSwipeListAdapter.setItemViewKey(ViewKeys.ItemGridView);
    mDealSwipeListAdapter.notifyDataSetChanged();
    isList = false;
  }
  public void showSwipeListPage() {
    mHeaderGridView.setNumColumns(1);
    mDealSwipeListAdapter.setItemViewKey(ViewKeys.ItemListView);
    mDealSwipeListAdapter.notifyDataSetChanged();
    isList = true;
  }
  /**
   * Changes only the column count; the item view key and isList stay as they were.
   */
  public void setNumColumns(int numColumns){
    mHeaderGridView.setNumColumns(numColumns);
  }

  private void addFooterView() {
    if (mFooterView != null) {
      mHeaderGridView.addFooterView(mFooterView);
      mFooterView.setVisibility(View.GONE);
    }
  }

  private void showFooterView() {
    if (mFooterView != null) {
      mFooterView.setVisibility(View.VISIBLE);
    }
  }

  private void hideFooterView() {
    if (mHeaderGridView != null) {
      mFooterView.setVisibility(View.GONE);
    }
  }

  private void addSpecialFooterView() {
    if (mSpecialFooterView != null) {
      mHeaderGridView.addFooterView(mSpecialFooterView);
      mSpecialFooterView.setVisibility(View.GONE);
    }
  }

  private void showSpecialFooterView() {
    if (mSpecialFooterView != null) {
      mSpecialFooterView.setVisibility(View.VISIBLE);
    }
  }

  private void hideSpecialFootView() {
    if (mSpecialFooterView != null) {
      mSpecialFooterView.setVisibility(View.GONE);
    }
  }
  @Override
  public void loading( boolean isHasMoreToLoad,boolean isMustNeedEndTag) {
    // The flag is stored for later checkIfHasMoreToLoad calls. With no more pages, the end footer
    // shows only if the end tag is wanted and the adapter has items. With more pages, the loading
    // footer shows only while the adapter has items. In each case the other footer is not touched.
    this.isMustNeedEndTag = isMustNeedEndTag;
    if (!isHasMoreToLoad) {
      if (isMustNeedEndTag) {
        if (mDealSwipeListAdapter != null && mDealSwipeListAdapter.getCount() > 0) {
         showSpecialFooterView();
        } else {
          hideSpecialFootView();
        }
      }else{
        hideSpecialFootView();
      }
    } else {
      if (mDealSwipeListAdapter != null && mDealSwipeListAdapter.getCount() > 0) {
        //设置footer view为加载中状态
        showFooterView();
      } else {
          hideFooterView();
      }
    }
  }

  @Override
  public void loaded(Long loadTime, int thisPageNumber, boolean isFromZero, boolean isHasMoreToLoad, List data) {
    // Ends the pull animation and refreshes the switch button, then picks the footers from
    // isHasMoreToLoad and the stored end-tag flag.
    refreshComplete();
    checkIfHasMoreToLoad(isHasMoreToLoad);
  }
  @Override
  public void loadErr(int errKey, int errTimes, boolean isFromZero, Exception... errs) {
    // An error only ends the refresh; the footers keep whatever state the last loading or loaded
    // call gave them.
    refreshComplete();
  }
  @Override
  public void setLast(int lastPosition) {
    mHeaderGridView.setSelection(lastPosition);
  }
  @Override
  public void setSelectIndex(int position) {
    mHeaderGridView.setSelection(position);
  }
  @Override
  public void setPullToRefreshMode(int mode) {
    mPullToRefreshHeaderGridView.setMode(mode);
  }
  private void refreshComplete() {
    mPullToRefreshHeaderGridView.onRefreshComplete();
    setSwitchImage();
  }
  public void checkIfHasMoreToLoad(boolean isHasMoreToLoad){
    // Unlike loading(), this ignores the adapter's item count. More pages shows the loading footer
    // and hides the end footer. No more pages hides the loading footer and shows the end footer
    // only when the end tag is wanted.
    if (isHasMoreToLoad) {
      showFooterView();
      hideSpecialFootView();
    } else {
      if (isMustNeedEndTag) {
        showSpecialFooterView();
      } else {
        hideSpecialFootView();
      }
      hideFooterView();
    }
  }

  /**
   * Shows the switch button directly, without the animation that setSwitchModelStatus uses.
   */
  public void setImageShow() {
    //分类切换标签
    mSwitchModelIv.setVisibility(View.VISIBLE);
  }
}
