/*
 * Shows a paged list as a pull-to-refresh grid with a header row and two footer rows, and switches
 * between a 2-column grid mode and a 1-column list mode. The constructor builds the views, then
 * attaches listeners, then sets the adapter, so initViews must run first because every listener is
 * attached to a view it creates. Pulling down from the top calls the reload callback, or restarts
 * loading through the manager. Scrolling to the end loads the next page, and a fling pauses image
 * loading. The manager reports results through loading, loaded and loadErr, which switch the
 * footer rows between a loading row and an end row.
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
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCommCallBack;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadForViewManager_A;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.viewAdapter.FaceListAdapter;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.HeaderGridView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.headered.PullToRefreshHeaderGridView_3;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.pulltorefresh.PullToRefreshBase_1;
import com.garlavik.framework.develop.Su;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;

import java.util.List;

/**
 *
 * 加载视图 管理 自己实现的 pull-to-refresh headerGridView
 *
 */
public class LoadSelfHeaderGridView extends LoadView {
	private static final String TAG = LoadSelfHeaderGridView.class
			.getSimpleName();

	/**
	 * True while the 1-column list mode is shown; it starts false, so the first click on the
	 * switch button goes to list mode.
	 */
	private boolean                  isList;
	private PullToRefreshHeaderGridView_3 mPullToRefreshHeaderGridView;
	private HeaderGridView           mHeaderGridView;
	
	
	private FaceListAdapter          mDealSwipeListAdapter;
	private FaceBaseActivity_1       mContext;
	
	private View                     mFooterViewForLoading;// 粘贴到gridView 底端的 loading条目 仿listView加载方式

	private View                     mSpecialFooterViewForLoadedOk;// 粘贴到gridView 底端的 加载结束条目

	private ImageView                mSwitchModelIv;//切换视图模式的按钮
	
	private LoadForViewManager_A     mLoadForViewManager;

	/**
	 * Optional hook, called with true for a load from the bottom and false for a pull from the
	 * top. When it returns true for a top pull, the default reload from page zero is skipped.
	 */
	private FaceCommCallBack         mFaceCommCallBackReLoad;
	
	
	
	public void setmFaceCommCallBackReLoad(FaceCommCallBack mFaceCommCallBackReLoad) {
		this.mFaceCommCallBackReLoad = mFaceCommCallBackReLoad;
	}

	public LoadSelfHeaderGridView(FaceBaseActivity_1 context,
			LoadForViewManager_A loadForViewManager, FaceListAdapter mSwipeListAdapter) {
		this.mContext = context;
		this.mLoadForViewManager = loadForViewManager;
		this.mDealSwipeListAdapter = mSwipeListAdapter;
		initViews();
		registerListeners();

		// The adapter is set only after the footers and the header container are added.
		mHeaderGridView.setAdapter(mDealSwipeListAdapter);
	}

	// ////////////////////////////////////////初始化 视图/////////////////////////////////////////////////////

	private void initViews() {
		this.mainView = LayoutInflater.from(mContext).inflate(R.layout.layer_base_listview, null);
		mPullToRefreshHeaderGridView = (PullToRefreshHeaderGridView_3) mainView.findViewById(R.id.pull_header_grid_view);
		// Starts in pull-down-only mode; setPullToRefreshMode can change this later.
		mPullToRefreshHeaderGridView.setMode(PullToRefreshBase_1.MODE_PULL_DOWN_TO_REFRESH);
		mHeaderGridView = mPullToRefreshHeaderGridView.getRefreshableView();

		mSwitchModelIv = (ImageView)mainView.findViewById(R.id.iv_switch_model);
		// 封装的 loading 条 目
		mFooterViewForLoading = LayoutInflater.from(mContext).inflate(R.layout.include_list_footer, null);
		mSpecialFooterViewForLoadedOk = View.inflate(mContext,R.layout.list_footer, null);
		// Each footer is added once and then shown or hidden only by its visibility, so the grid's
		// row layout never has to be rebuilt.
		addFooterViewForLoading();
		addSpecialFooterViewForLoadedOk();
		hideFooterViewForLoading();
		hideSpecialFooterViewForLoadedOk();
		
		// Adds one header view to the grid, which shifts item positions; the click handler
		// subtracts those header cells.
		mHeaderViewContainer = new FrameLayout(mContext);
		mHeaderGridView.addHeaderView(mHeaderViewContainer);
	}

	private void registerListeners() {
		mSwitchModelIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching is ignored while the adapter is empty, so an empty page never changes
				// layout mode.
				if (v == mSwitchModelIv
						&& mDealSwipeListAdapter.getCount() != 0) {
					if (!isList)
						showSwipeListPage();
					else 
						showWaterFallPicPage();
					setSwitchImage();
				}
			}
		});

		PullToRefreshBase_1.OnRefreshListener onRefreshListener = new PullToRefreshBase_1.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isFromButtomToTop) {
			//下拉 或者 上来刷新 
				boolean isDoOK = false;
				if(mFaceCommCallBackReLoad!=null)
					isDoOK = mFaceCommCallBackReLoad.callBack(isFromButtomToTop);
				// A pull from the bottom is only logged here, because paging from the bottom is
				// handled by the scroll listener.
				if(isFromButtomToTop){
					Su.logPullView("从最下 刷新  需要添加");
				}else{
					Su.logPullView("从最上 刷新  需要减少");
					if(isDoOK){
						Su.logPullView("处理了，返回,不需要刷新");
					}else{
						// Reloading from zero also hides both footers, so no stale loading or end
						// row stays visible until the first page arrives.
						mLoadForViewManager.reLoadFromStart();//重新 加载数据 从零
						hideFooterViewForLoading();
						hideSpecialFooterViewForLoadedOk();
					}
				}
			}
		};
		mPullToRefreshHeaderGridView.setOnRefreshListener(onRefreshListener);

		HeaderGridView.OnMoveTouchListener moveTouchListener = new HeaderGridView.OnMoveTouchListener() {

			@Override
			public void onMoveUp() {
				// Moving up hides the switch button and moving down shows it again.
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header cells fill a whole grid row each, so the offset is headers times columns,
				// and multiplication binds first. For example, with 1 header and 2 columns, grid
				// position 5 maps to list index 5 - 1*2 = 3.
				int tempPos = position - mHeaderGridView.getHeaderViewCount()
						* mHeaderGridView.getColumnsNum();
				Object item = mDealSwipeListAdapter.getList().get(tempPos);
				if (item != null) {
					// Each list item must implement AdapterViewOnItemClickListener; the item
					// handles its own click and receives the whole list.
					AdapterViewOnItemClickListener mAdapterViewOnItemClickListener = (AdapterViewOnItemClickListener) item;
					mAdapterViewOnItemClickListener.OnItemClickListener(
							mContext, view, tempPos,
							mDealSwipeListAdapter.getList());
				}
			}
		};
		mHeaderGridView.setOnItemClickListener(mOnItemClickListener);

		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
			private boolean isScrollEnd;
			private boolean isScrollDown ;
			int             mFirstItem;
			int             mVisibleItemCount;
			int             mTotalItemCount;
			boolean         isImageLoadPaused;//是否暂停状态
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// An unchanged first position also counts as scrolling down, so a scroll step that
				// leaves the same item at the top keeps the downward direction.
				isScrollDown = mFirstItem <= firstVisibleItem; 
				mFirstItem = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
				mTotalItemCount = totalItemCount;
				// For example, first 10 + visible 6 >= total 16 means the last row is on screen.
				isScrollEnd = (firstVisibleItem + visibleItemCount >= totalItemCount);
			}

			@SuppressWarnings("unused")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//处理加载
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isScrollEnd&&mPullToRefreshHeaderGridView.isFlingUp()) {
					boolean isHasNextPageToload =  mLoadForViewManager.loadNextPage(true);
					// loadNextPage returns false when there are no more pages; in that case the
					// callback gets true, meaning a load from the bottom.
					if (!isHasNextPageToload) {//如果 真的 已经 加载到 最后一页 ，则执行 其他 回调 任务
						if(mFaceCommCallBackReLoad!=null){
							Su.logPullView("加载完毕，加载下一页");
							boolean isLoadFromButtom = true;
							mFaceCommCallBackReLoad.callBack(isLoadFromButtom);
						}
					}
				}
				
				//处理 滑动图片
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滑动
					// On idle, the manager is given the visible range as first and first +
					// visible, which is end-exclusive, plus the last direction.
					if (mLoadForViewManager.isMustPreLoadItem()) {
						mLoadForViewManager.onScrollShow(mFirstItem,
								(mFirstItem + mVisibleItemCount), isScrollDown);
					}
					// 设置 ImageLoader 图片 加载 属性
					if (isImageLoadPaused) {
						mLoadForViewManager.startLoadImage();
						isImageLoadPaused = false;
					}
					// 设置 ImageLoader 图片 加载 属性 end
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (isImageLoadPaused) {
						mLoadForViewManager.startLoadImage();
						isImageLoadPaused = false;
					}
					break;
				// Image loading pauses during a fling and resumes on the next idle or touch
				// scroll. isImageLoadPaused makes pause and start run once per change instead of on every
				// state callback.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滑动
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

	protected void setSwitchModelStatus(boolean needVisible) {
		if (mSwitchModelIv != null ) {
			if (needVisible) {
				// Visibility is checked first, so repeated move events do not restart the show or
				// hide animation.
				if (mSwitchModelIv.getVisibility() != View.VISIBLE) {
					mSwitchModelIv.setAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.anim_show_switch_image));
					mSwitchModelIv.setVisibility(View.VISIBLE);
				}
			} else {
				if (mSwitchModelIv.getVisibility() == View.VISIBLE) {
					mSwitchModelIv.setAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.anim_hide_switch_image));
					mSwitchModelIv.setVisibility(View.GONE);
				}
			}
		}
	}
	
	protected void setSwitchImage() {
		// The button is only ever hidden here, when the list is empty; showing it again is left to
		// the move listener or setImageShow.
		if (StringUtil.isEmpty(mDealSwipeListAdapter.getList())) {
			mSwitchModelIv.setVisibility(View.GONE);
			return;
		}
	}

	/**
	 * 显示瀑布流样式 pull grid view
	 */
	public void showWaterFallPicPage() {
		mHeaderGridView.setNumColumns(2);
		mDealSwipeListAdapter.setItemViewKey(ViewKeys.ItemGridView);
		mDealSwipeListAdapter.notifyDataSetChanged();
		isList = false;
	}

	/**
	 * 显示list样式 pull list view
	 */
	public void showSwipeListPage() {
		mHeaderGridView.setNumColumns(1);
		mDealSwipeListAdapter.setItemViewKey(ViewKeys.ItemListView);
		mDealSwipeListAdapter.notifyDataSetChanged();
		isList = true;
	}

	/**
	 * 设置 grid view 的列数
	 * 
	 * @param numColumns
	 */
	public void setNumColumns(int numColumns) {
		mHeaderGridView.setNumColumns(numColumns);
	}

	/**
	 * 添加 加载loading条目 到gridView下端
	 */
	private void addFooterViewForLoading() {
		if (mFooterViewForLoading != null) {
			mHeaderGridView.addFooterView(mFooterViewForLoading);
			mFooterViewForLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载loading条目 显示
	 */
	private void showFooterView() {
		if (mFooterViewForLoading != null)
			mFooterViewForLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载loading条目 隐藏
	 */
	private void hideFooterViewForLoading() {
		// The null check is on the grid, not on the footer, so this must not be called before
		// initViews has created both.
		if (mHeaderGridView != null){
			mFooterViewForLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载结束使用的条目 添加到gridView下端
	 */
	private void addSpecialFooterViewForLoadedOk() {
		if (mSpecialFooterViewForLoadedOk != null) {
			mHeaderGridView.addFooterView(mSpecialFooterViewForLoadedOk);
			mSpecialFooterViewForLoadedOk.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载结束使用的条目 显示
	 */
	private void showSpecialFooterView() {
		if (mSpecialFooterViewForLoadedOk != null)
			mSpecialFooterViewForLoadedOk.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载结束使用的条目 隐藏
	 */
	private void hideSpecialFooterViewForLoadedOk() {
		if (mSpecialFooterViewForLoadedOk != null) {
			mSpecialFooterViewForLoadedOk.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void loading(boolean isHasMoreToLoad, boolean isMustNeedEndTag) {
		// With no more pages, the end row appears only if the caller asks for an end tag and the
		// adapter has items. Without an end tag, the footers are left as they are.
		if (!isHasMoreToLoad) {// 没有 更多 加载
			if (isMustNeedEndTag) {
				if (mDealSwipeListAdapter != null && mDealSwipeListAdapter.getCount()>0) {
					showSpecialFooterView();
				} else {
					hideSpecialFooterViewForLoadedOk();
				}
			}
		} else {
			// While more pages remain, the loading row is shown only when there are items above
			// it; an empty grid shows neither row.
			if (mDealSwipeListAdapter != null && mDealSwipeListAdapter.getCount() >0) {
				showFooterView();
			} else {
				hideFooterViewForLoading();
			}
		}
	}

	@Override
	public void loaded(Long loadTime, int thisPageNumber,
			boolean isFromZero, boolean isHasMoreToLoad,
			List data) {
		// Stops the refresh animation and hides the switch button if the list is empty, then picks
		// the footer from isHasMoreToLoad.
		refreshComplete();
		checkIfHasMoreToLoad(isHasMoreToLoad);
	}


	@Override
	public void loadErr(int errKey, int errTimes, boolean isReload,Exception... err) {
		// An error only ends the refresh state; the footers keep whatever state they had before.
		refreshComplete();
	}


	@Override
	public void setLast(int lastPosition) {
		// Scrolls so that the given grid position is selected; that position counts header cells
		// too.
		mHeaderGridView.setSelection(lastPosition);
	}
	
	@Override
	public void setSelectIndex(int index) {
		
	}
	
	@Override
	public void setPullToRefreshMode(int mode) {
		mPullToRefreshHeaderGridView.setMode(mode);
	}

	// //////////////////////////////////////private
	// 方法////////////////////////////////////////////////////////////////////////////
	//
	/**
	 * 当视图加载 完毕后  
	 * 结束刷新状态 并更新切换按钮
	 * */
	private void refreshComplete() {
		mPullToRefreshHeaderGridView.onRefreshComplete();
		setSwitchImage();
	}
	
	/**
	 * 此时 更新 为正常状态 
	 * 判断 存在还有更多的 加载
	 * @param hasMore 是否有更多加载
	 */
	public void checkIfHasMoreToLoad(boolean hasMore) {//有更多 及加载
		// The two footer rows are kept mutually exclusive: one is shown and the other is hidden.
		if (hasMore) {// 有 在加载
			showFooterView();// 显示 加载条
			hideSpecialFooterViewForLoadedOk();// 特殊条目 隐藏
		}else{
			showSpecialFooterView();
			hideFooterViewForLoading();
		}
	}

	public void setImageShow() {
		mSwitchModelIv.setVisibility(View.VISIBLE);
	}


}
