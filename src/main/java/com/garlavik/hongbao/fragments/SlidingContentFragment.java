/*
 * Builds the main screen from a title bar and a paged goods list from SPECIAL_GOODS_LIST_URL,
 * whose header shows the user's prize total, remaining shake count and four prize amounts.
 * initPrizeData sends two GET requests. Their callbacks save the response fields in shared
 * preferences, and doDisplayCount and setRemindCount then redraw the header from those saved
 * values. The list view outlives view rebuilds, while the layout, header and title are inflated
 * again each time and the list is re-attached. Clicks on the title buttons, the header image and
 * the share button all go through onClick to MainActivity.
 */
package com.garlavik.hongbao.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.fragments.FaceBaseFragment;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.LoadView;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.activities.BrandGroupActivity;
import com.garlavik.hongbao.activities.MainActivity;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这是sliding的滑动内容界面
 */
public class SlidingContentFragment extends FaceBaseFragment implements View.OnClickListener{
	/**
	 * Created on the first onCreateView and reused after that; only its header and parent change
	 * on rebuilds.
	 */
	private AutoLoadView mAutoLoadView;// 自动加载数据的控件
	private String mUrlTag;
	private TextView leiji;
	private LinearLayout mLoginLayout;
	private FrameLayout titleFrame;
	private FrameLayout contentFrame;
	private View headView;
	private ImageView phoneIv;
	private TitleViewForHB mTitleView;
	private TextView havemoney;
	private TextView remain_count;
	private TextView button_one;
	private TextView button_two;
	private TextView button_three;
	private TextView button_four;
	private Button share;
	private RelativeLayout content;
	private LinearLayout main;
	/**
	 * Set in onAttach by a cast, so the host activity must be a MainActivity or attaching throws a
	 * ClassCastException.
	 */
	private MainActivity mainActivity;
	private TextView mShakeTitleTv;
	private TextView mShareTipTv;
	/**
	 * Holds elements 1 to 4 of the server's five-element pricelist, in the order they are shown on
	 * the four buttons.
	 */
	private List priceList;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	public static SlidingContentFragment newInstance(String tag) {
		SlidingContentFragment fragment = new SlidingContentFragment();
		Bundle b = new Bundle();
		b.putString("url_tag", tag);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtra();
	}

	// 初始化传递的参数
	private void initExtra() {
		mUrlTag = getArguments().getString("url_tag");
	}

	@Override
	public int getViewKey() {
		return mBaseActivity.getViewKey();
	}

	@Override
	public void setOnTop(boolean isOnTop) {
		this.isOnTop = isOnTop;
		// Throws a NullPointerException if called before the first onCreateView.
		mAutoLoadView.setOnTop(isOnTop);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Order matters: initMain creates titleFrame and contentFrame, initHeader creates the
		// header views that the list and the request callbacks write to, and inittitle builds
		// mTitleView, and all of these must exist before they are attached below.
		initMain(inflater);
		initHeader(inflater);
		inittitle(inflater);
		// Both requests are sent on every view creation, including rebuilds.
		initPrizeData();
		if (mAutoLoadView != null) {
			// 重建视图时：列表换上新的头部，和新的标题栏一起放进新的布局
			((ViewGroup) mAutoLoadView.getParent())
					.removeView(mAutoLoadView);
			// The old header belonged to the discarded layout, so the reused list gets the freshly
			// inflated one.
			mAutoLoadView.setHeadView(headView);
			titleFrame.addView(mTitleView);
			contentFrame.addView(mAutoLoadView);
		} else {
			Goods_4 mMode = new Goods_4(getViewKey());
			FaceHttpParamBuilder param = new FaceHttpParamBuilder();
			param.put("image_model", "webp");
			param.put("image_type", "all");
			LoadCursorSetting mLoadCursorSetting = new LoadCursorSetting<>(
					1, 1,
					20, false, false, false,
					Tao800API.getNetwork().SPECIAL_GOODS_LIST_URL, mMode,
					param);
			mAutoLoadView = new AutoLoadView(
					10, mBaseActivity,
					mLoadCursorSetting, true, false);
			mAutoLoadView.setShowWarnView(false);
			//添加headerview
			mAutoLoadView.setHeadView(headView);
			mAutoLoadView
					.setOnInterceptRefreshListener(new LoadView.OnInterceptRefreshListener() {

						@Override
						public void onInterceptRefresh() {
							// When a refresh is intercepted, an offline device gets the no-network
							// dialog; otherwise the header's prize data is requested again.
							if(!SuNetEvn.getInstance().isHasNet()) {
								mainActivity.showCommonDialog("", SlidingContentFragment.this.getString(R.string.app_has_no_net_error), "");
							} else  {
								initPrizeData();
							}
						}
					});

			// mTitleView and mAutoLoadView go into the two frames found in the inflated
			// slidefragment layout.
			titleFrame.addView(mTitleView);
			contentFrame.addView(mAutoLoadView);
			mAutoLoadView.setOnTop(true);
			return main;
		}
		return main;
	}

	private void inittitle(LayoutInflater inflater) {
		mTitleView = new TitleViewForHB(getActivity());
		mTitleView.setTitle("", getResources().getColor(R.color.white), R.drawable.daohang_main);
		mTitleView.setContentFragmentTitle();
		// Both title controls are handled in onClick, where their ids are R.id.leftButton and
		// R.id.right_lin.
		mTitleView.getLeftButton().setOnClickListener(this);
		mTitleView.getRightView().setOnClickListener(this);

	}

	private void initMain(LayoutInflater inflater) {
		main = (LinearLayout) inflater.inflate(R.layout.slidefragment, null);
		titleFrame = (FrameLayout) main.findViewById(R.id.content_title);
		contentFrame = (FrameLayout) main.findViewById(R.id.content_content);
	}

	private void initHeader(LayoutInflater inflater) {
		// Every header field is reassigned here on each rebuild, so later callbacks update the
		// newest header.
		headView = inflater.inflate(R.layout.layout_fragment_main_content, null);
		phoneIv = (ImageView) headView.findViewById(R.id.phone);
		leiji = (TextView) headView.findViewById(R.id.leiji);
		mLoginLayout = (LinearLayout) headView.findViewById(R.id.login);
		remain_count = (TextView) headView.findViewById(R.id.remain_count);
		button_one = (TextView) headView.findViewById(R.id.one_yuan);
		button_two = (TextView) headView.findViewById(R.id.two_yuan);
		button_three = (TextView) headView.findViewById(R.id.three_yuan);
		button_four = (TextView) headView.findViewById(R.id.four_yuan);
		share = (Button) headView.findViewById(R.id.shares);
		mShareTipTv = (TextView) headView.findViewById(R.id.share_tip_tv);
		havemoney = (TextView) headView.findViewById(R.id.havemoney);
		content = (RelativeLayout) headView.findViewById(R.id.content_main);
		mShakeTitleTv = (TextView) headView.findViewById(R.id.tv_shake_title);
		mShakeTitleTv.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		share.setOnClickListener(this);
		phoneIv.setOnClickListener(this);
	}
	/**
	 * 获取总金额
	 */
	private void getTotalPrize() {
		// Runs only for a logged-in user and sends the session cookie stored for
		// FaceHttpParamBuilder.DOMAIN.
		if (Session2.isLogin()) {
			HttpRequester requester = new HttpRequester();
			requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
			ParamBuilder param = new ParamBuilder();
			param.append("deviceid", DeviceInfo.getDeviceId());
			param.append("platform", "android");
			param.append("showlist", "0");
			NetworkService.getInstance().get(Tao800API.parseGetUrl(param.getParamList(), Tao800API.getNetwork().USER_TOTLE_PRICE_URL),
					new NetworkService.ICallback() {

						@Override
						public void onResponse(int statusCode, String content) {
							LogUtil.d("----prizelist1111--------" + content);
							if (statusCode == 200) {
								if (!StringUtil.isEmpty(content)) {
									try {
										JSONObject jsonObject = new JSONObject(content);
										// Each key is saved only when present, so a missing field
										// keeps its earlier saved value.
										if (jsonObject.has("totalprice")) {
											PreferencesUtils.putInteger("user_total_price", jsonObject.optInt("totalprice"));

										}
										if (jsonObject.has("share")) {
											PreferencesUtils.putInteger("shake_share_or_not", jsonObject.optInt("share"));

										}
										if (jsonObject.has("remaincount")) {
											PreferencesUtils.putInteger("remain_shake_count", jsonObject.optInt("remaincount"));

										}
										// Redraws with needUpdate false, so getTotalPrize is not
										// called again and the request does not repeat.
										doDisplayCount(false);
									} catch (Exception e) {
										// A parse failure is logged, and any keys saved before the
										// failure stay saved.
										LogUtil.w(e);
									}
								}

							}
						}
					}, requester);
		}
	}
	/**
	 * 获取倍数信息
	 */
	private void getPrizeList() {
		ParamBuilder param = new ParamBuilder();
		param.append("deviceid", DeviceInfo.getDeviceId());
		param.append("platform", "android");
		HttpRequester requester = new HttpRequester();
		// Unlike getTotalPrize, this request is also sent when logged out; the cookie is added
		// only for a logged-in user.
		if (Session2.isLogin()) {
			requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
		}
		NetworkService.getInstance().get(Tao800API.parseGetUrl(param.getParamList(),Tao800API.getNetwork().USER_PRICE_CONFIG_URL ),
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int statusCode, String content) {
						LogUtil.d("----prizelist--------" + content);
						if (statusCode == 200) {
							if (!StringUtil.isEmpty(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									if (jsonObject.has("remaincount")) {
										PreferencesUtils.putInteger("remain_shake_count", jsonObject.optInt("remaincount"));
									}
									if (jsonObject.has("verifyswitch")) {
										PreferencesUtils.putInteger("verify_switch", jsonObject.optInt("verifyswitch"));
									}
									if (jsonObject.has("pricelist")) {
										JSONArray prices = jsonObject.optJSONArray("pricelist");
										// Accepted only with exactly five entries, and element 0
										// is skipped: for [a, b, c, d, e] the list becomes [b, c,
										// d, e] and the buttons read "b元" to "e元".
										if (prices != null && prices.length() == 5) {
											// When Zhe800Util.isEmpty reports the list empty a new
											// list is made; otherwise the old entries are cleared
											// before refilling.
											if (Zhe800Util.isEmpty(priceList)){
												priceList = new ArrayList(4);
											} else {
												priceList.clear();
											}
											for (int i = 1; i < prices.length(); i++) {
												priceList.add(prices.opt(i));
											}
											// displayMoneyList reads indices 0 to 3, so it runs
											// only with four entries.
											if (priceList.size() == 4) {
												displayMoneyList();
											}

										}
									}
									// The count is redrawn even when pricelist is missing or has
									// the wrong length.
									doDisplayCount(false);
								} catch (Exception e) {
									LogUtil.w(e);
								}
							}

						}
					}
				}, requester);
	}
	/**
	 * When needUpdate is true and the user is logged in, the header is redrawn from saved values
	 * and the total is then fetched again.
	 */
	public void updateLoginStatus(boolean needUpdate) {
		if (Session2.isLogin()) {
			doDisplayCount(needUpdate);
		} else {
			doDisplayNoLogin();
		}
	}
	private void  initPrizeData() {
		getTotalPrize();
		getPrizeList();

	}

	private void displayMoneyList() {
		// Each button shows the raw value followed by 元; priceList must hold four entries.
		button_one.setText(priceList.get(0) + "元");
		button_two.setText(priceList.get(1) + "元");
		button_three.setText(priceList.get(2) + "元");
		button_four.setText(priceList.get(3) + "元");
	}
	public void doDisplayCount(boolean needUpdate) {
		if (Session2.isLogin()) {
			// A share flag of 1 hides the tip, and any other saved value shows it.
			if (PreferencesUtils.getInteger("shake_share_or_not") == 1) {
				mShareTipTv.setVisibility(View.GONE);
			} else {
				mShareTipTv.setVisibility(View.VISIBLE);
			}
			leiji.setVisibility(View.VISIBLE);
			havemoney.setVisibility(View.VISIBLE);
			// A negative saved total is shown as 0; for example -5 shows "0" and 120 shows "120".
			havemoney.setText(String.valueOf(PreferencesUtils.getInteger("user_total_price") >= 0 ? PreferencesUtils.getInteger("user_total_price") : 0));
		}
		// Runs for both logged-in and logged-out users, and only then is the fresh request sent if
		// needUpdate is true.
		setRemindCount();
		if (needUpdate)
		 getTotalPrize();
	}

	private void doDisplayNoLogin() {
		// INVISIBLE keeps the space these views take in the layout, unlike the GONE used for the
		// share tip when logged in.
		havemoney.setVisibility(View.INVISIBLE);
		leiji.setVisibility(View.INVISIBLE);
		mShareTipTv.setVisibility(View.INVISIBLE);
		setRemindCount();
	}

	private void setRemindCount() {
		int shakeCount = PreferencesUtils.getInteger("remain_shake_count");
		// Zero or less shows the count_out view instead of the count; for example 3 shows the
		// count view with the text "3".
		if (shakeCount <= 0) {
			headView.findViewById(R.id.count_out).setVisibility(View.VISIBLE);
			headView.findViewById(R.id.count).setVisibility(View.INVISIBLE);
		} else {
			headView.findViewById(R.id.count_out).setVisibility(View.INVISIBLE);
			headView.findViewById(R.id.count).setVisibility(View.VISIBLE);
			remain_count.setText(String.valueOf(shakeCount));
		}
	}
	/**
	 * Returns the image from the latest initHeader call, which is null before the first
	 * onCreateView.
	 */
	public ImageView getPhoneIv() {
		return phoneIv;
	}


	private void clearCookie() {
		HttpRequester requester = new HttpRequester();
		if (Session2.isLogin()) {
			requester.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));
		}
		ParamBuilder param = new ParamBuilder();
		param.append("deviceid", DeviceInfo.getDeviceId());
		// Sends the device id, and the session cookie if logged in, to a fixed address; the
		// response is only logged.
		NetworkService.getInstance().get(Tao800API.parseGetUrl(param.getParamList(),"http://api.example/api/v1/testdelcount" ),
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int statusCode, String content) {
						LogUtil.d("----clearcookie--------" + content);
						if (statusCode == 200) {
							if (StringUtil.isEmpty(content)) {
							}
						}
					}
				}, requester);
	}

	@Override
	public void onClick(View v) {
		// The left button opens the sliding menu, right_lin opens BrandGroupActivity, and the
		// phone image and share button call shakePrize and shakeShare on MainActivity.
		switch (v.getId()) {
			case R.id.leftButton:
				if (mainActivity != null) {
					mainActivity.getSlidingMenu().showMenu(true);
				}
				break;
			case R.id.right_lin:
				BrandGroupActivity.invoke(mainActivity);
				break;
			case R.id.phone:
				if(mainActivity != null) {
					mainActivity.shakePrize();
				}
				break;
			case R.id.shares:
				if(mainActivity != null) {
					mainActivity.shakeShare();
				}
				break;

		}
	}
}
