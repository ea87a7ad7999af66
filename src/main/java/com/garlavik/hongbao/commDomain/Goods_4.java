/*
 * Models one deal in a loadable list: it copies a JSON object into public fields, chooses a row
 * view by item type, and opens a web view screen when its row is tapped. The JSON constructor
 * calls getSelfValue and only prints a JSONException, so bad input leaves a partly filled instance
 * rather than failing. Both constructors set itemWidth from the current screen width before any
 * parsing. getView and OnItemClickListener pass the whole instance to GetViewUtil and the
 * activities, so the parsed fields are what those screens see.
 */
package com.garlavik.hongbao.commDomain;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BasePreLoad_3;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceIDSameable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.activities.DealDetailWebViewActivity;
import com.garlavik.hongbao.activities.DealWebViewActivity;
import com.garlavik.hongbao.beans.Shop;
import com.garlavik.hongbao.util.GetViewUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods_4 extends BasePreLoad_3 implements Serializable, FaceIDSameable {

	private static final long serialVersionUID = -224904489492816959L;
	/**
	 * Only SPECIAL_DEAL is compared with deal_type in OnItemClickListener. Any other value,
	 * including null, takes the common path. Both are non-final statics, so reassigning them
	 * anywhere changes click routing for every instance.
	 */
	public static String COMMON_DEAL = "0";
	public static String SPECIAL_DEAL = "1";
	public int price;
	public String wap_url;
	public String deal_url;
	public String begin_time;
	public String expire_time;
	public String url_name;
	public String title;
	public String descTopTip;
	public String tao_tag_id;
	public String showcase;
	public int vip;
	public String isHot;
	public String id;
	public String imageShare;
	public boolean promotion;
	public String recommender_id;
	public String recommend_reason;
	public int sales_count;
	public String share_url;
	public String deal_type;
	public String nativeDealUrl;
	public String zid;
	public String deal_image;
	public String shortTitle;
	public int picWidth;
	public int picHeight;
	public int z0Score;
	public int z1Score;
	public int z2Score;
	public int z3Score;
	public int z4Score;
	public int z5Score;
	public String image_url_small;
	public String image_url_big;
	public String image_url_normal;
	public String image_url_hd1;
	public String image_url_hd2;
	public String image_url_hd3;

	public int oos;

	public int shop_type;
	public int today;
	public int itemWidth;

	public boolean isLastSlideView;
	@Deprecated
	public int expire_status;

	public String origin_url;
	public Shop mShop;

	public boolean isBaoYou;
	public boolean isBackIntegration;
	public boolean isMemberBuy;
	public boolean isZhuanXiang;

	public int list_price;
	

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setID(String ID) {
		id = ID;
	}

	public Goods_4(int key) {
		super(key);
		// Half of the screen width after an 18dip margin, with integer division: if WIDTH is 1080
		// and 18dip converts to 54px, itemWidth is (1080 - 54) / 2 = 513.
		itemWidth = (ScreenUtil.WIDTH - ScreenUtil.dip2px(
				Application.getInstance(), 18F)) / 2;
	}

	@Override
	public void parse(LoadCursorSetting mLoadSetting,
			FaceCallBack mFaceCallBack, String json) {
		super.parse(mLoadSetting, mFaceCallBack, json);
	}

	

	/**
	 * viewKey goes to the base class first, because getSelfValue and the click and view methods
	 * read it after construction.
	 */
	public Goods_4(JSONObject object, int viewKey) {
		super(viewKey);
		try {
			getSelfValue(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public BaseInViewGroup_1 getSelfValue(JSONObject o) throws JSONException {
		// Keys read with optInt, optString or optBoolean and no has() check always overwrite the
		// field. A missing key gives 0, an empty string or false, never null.
		expire_status = o.optInt("expire_status");
		price = o.optInt("price");
		today = o.optInt("today");
		wap_url = o.optString("wap_url");
		url_name = o.optString("url_name");
		title = o.optString("title");
		showcase = o.optString("showcase");
		expire_time = o.optString("expire_time");
		begin_time = o.optString("begin_time");
		id = o.optString("id");
		tao_tag_id = o.optString("tao_tag_id");
		deal_url = o.optString("deal_url");
		origin_url = o.optString("origin_deal_url");
		oos = o.optInt("oos");
		recommender_id = o.optString("recommender_id");
		recommend_reason = o.optString("recommend_reason");
		list_price = o.optInt("list_price");
		isHot = o.optString("hot_label");
		vip = o.optInt("vip");
		isBaoYou = o.optBoolean("baoyou");
		isBackIntegration = o.optBoolean("fanjifen");
		isMemberBuy = o.optBoolean("huiyuangou");
		isZhuanXiang = o.optBoolean("zhuanxiang");

		descTopTip = o.optString("dealDescTopTip");
		
		picWidth = o.optInt("pic_width");
		picHeight = o.optInt("pic_height");
		shop_type = o.optInt("shop_type");

		// Fields behind a has() check keep their earlier value when the key is absent. On a new
		// instance that means null strings, 0 or false. For example, with no source_type,
		// deal_type stays null and the click goes to DealWebViewActivity.
		if (o.has("sales_count")) {
			sales_count = o.optInt("sales_count");
		}
		if (o.has("source_type")) {
			deal_type = o.optString("source_type");
		}

		if (o.has("zid")) {
			zid = o.optString("zid");
		}
		if (o.has("deal_image")) {
			deal_image = o.optString("deal_image");
		}
		if (o.has("promotion")) {
			promotion = o.optBoolean("promotion");
		}
		if (o.has("short_title")) {
			shortTitle = o.optString("short_title");
		}
		if (o.has("share_url")) {
			share_url = o.optString("share_url");
		}
		if (o.has("image_share")) {
			imageShare = o.optString("image_share");
		}
		if (o.has("detail_url")) {
			nativeDealUrl = o.optString("detail_url");
		}
		// A scores key whose value is not an object makes optJSONObject return null, so all six
		// scores stay unchanged rather than being reset.
		if (o.has("scores")) {
			JSONObject scoreObject = o.optJSONObject("scores");
			if (scoreObject != null) {
				z0Score = scoreObject.optInt("z0");
				z1Score = scoreObject.optInt("z1");
				z2Score = scoreObject.optInt("z2");
				z3Score = scoreObject.optInt("z3");
				z4Score = scoreObject.optInt("z4");
				z5Score = scoreObject.optInt("z5");
			}
		}

		// With no image_url object, the six image fields stay null, unlike the fields read with a
		// bare optString.
		JSONObject object_img = o.optJSONObject("image_url");
		if (object_img != null) {
			image_url_small = object_img.optString("small");
			image_url_big = object_img.optString("big");
			image_url_normal = object_img.optString("normal");
			image_url_hd1= object_img.optString("hd1");
			image_url_hd2= object_img.optString("hd2");
			image_url_hd3= object_img.optString("hd3");
		}
		
		JSONObject shopObj = o.optJSONObject("shop");
		if (shopObj != null) {
			// The nested shop object is handed to Shop's own constructor. Without it, mShop stays
			// null, so readers must check it.
			mShop = new Shop(shopObj);
		}
		return this;
	}

	/**
	 * deal_url wins whenever StringUtil.isEmpty says it has content. Since optString stores an
	 * empty string for a missing deal_url, wap_url is the fallback in that case.
	 */
	public String getWapUrl() {
		return StringUtil.isEmpty(deal_url) ? wap_url : deal_url;
	}

	public String getBegin_time() {
		return begin_time;
	}

	@Override
	public void OnItemClickListener(final FaceBaseActivity_1 mContext,
			View view, int position, List allData) {
		// The deal is taken from allData at position rather than from this, so the list must hold
		// a Goods_4 there or the cast throws.
		Goods_4 deal = (Goods_4) allData.get(position);
		// Routing uses this item's viewKey but the fetched deal's deal_type. With viewKey 1 the
		// detail screen always gets "0". Otherwise, deal_type "1" opens the detail screen with
		// "6", and anything else opens DealWebViewActivity. Example: viewKey 2 and deal_type "0"
		// give DealWebViewActivity.
		if (viewKey == 1) {
			DealDetailWebViewActivity.invoke(mContext, deal, "0");
		} else {
			if (SPECIAL_DEAL.equals(deal.deal_type)) {
				DealDetailWebViewActivity.invoke(mContext, deal, "6");
			} else {
				DealWebViewActivity.invoke(mContext, deal);
			}
		}

	}

	@Override
	public View getView(final Activity mContext, int position,
			View contentView, ViewGroup root, LayoutInflater inflater,
			int viewItemType, Object[] allItemData) {
		View view = null;
		// Types 1 and any unlisted value build the list row, 6 the main grid, and 3 the waterfall
		// cell. Types 2 and 4 go through getGridView and getPadView, which as written also end in
		// the list row.
		switch (viewItemType) {
		case 2:
			view = getGridView(position, contentView, mContext);
			break;
		case 1:
			view = GetViewUtil.getListView(position, contentView, mContext,
					this);
			break;

		case 6:
			view = GetViewUtil.getGridViewMain(position, contentView, mContext,
					this);
			break;
		case 3:
			view = GetViewUtil.getWaterView(position, contentView, mContext,
					this);
			break;
		case 4:
			view = getPadView(position, contentView, mContext);
			break;
		default:
			view = GetViewUtil.getListView(position, contentView, mContext,
					this);
			break;
		}
		return view;
	}

	/**
	 * Both branches call GetViewUtil.getListView with the same arguments, so viewKey does not
	 * change the result here. The method is protected, so a subclass can supply its own tablet
	 * layout.
	 */
	protected View getPadView(int position, View contentView,
			final Activity mContext) {
		View view;
		if (viewKey == 1) {
			view = GetViewUtil
					.getListView(position, contentView, mContext, this);
		} else {
			view = GetViewUtil
					.getListView(position, contentView, mContext, this);
		}
		return view;
	}

	protected View getGridView(int position, View contentView,
			final Activity mContext) {
		View view;
		if (viewKey == 1) {
			view = GetViewUtil
					.getListView(position, contentView, mContext, this);
		} else {
			view = GetViewUtil
					.getListView(position, contentView, mContext, this);
		}
		return view;
	}

	@Override
	public Intent hit(FaceBaseActivity_1 mContext, Object... obj) {
		return super.hit(mContext, obj);
	}

}
