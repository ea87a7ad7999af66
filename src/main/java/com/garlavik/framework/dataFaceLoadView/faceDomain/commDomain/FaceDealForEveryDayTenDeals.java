/*
 * Models one deal item for list screens. getSelfValue copies a JSON object into the public fields
 * of the same instance. getView then renders those fields into either a list row or a waterfall
 * cell, caching child views in a holder stored on the view's tag. Both layouts share the same
 * steps: an image URL chosen by screen density, a title, prices, a discount label and badges.
 * setID and getID work on the same id field that parsing fills.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.commDomain;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BasePreLoad_3;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceIDSameable;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.framework.image.image13.Image13lLoader;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.util.Zhe800Util;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceDealForEveryDayTenDeals extends BasePreLoad_3 implements Serializable,FaceIDSameable{
	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setID(String ID) {
		id=ID;
	}

	private static final long serialVersionUID = -224904489492816959L;
    public boolean isLastSlideView;  //是最后一个节点

	// 取出商品的必备字段宝贝来源类型,
	private String mSourceType = "";
	// 取出商品的必备字段各个来源入口对应的id
	private String mSourceTypeId = "";

	/**
	 * 是否是会员购
	 **/
	public boolean isMemberBuy;

	/**
	 * optInt, optString and optBoolean give 0, "" and false for missing keys, so these
	 * unconditional fields are reset on every parse. The same instance is filled and returned.
	 */
	@Override
	public BaseInViewGroup_1 getSelfValue(JSONObject mObject) throws JSONException {
		expire_status = mObject.optInt("expire_status");// 确定专场和明日预告专场
		price = mObject.optInt("price");
		today = mObject.optInt("today");
		wap_url = mObject.optString("wap_url");
		url_name = mObject.optString("url_name");
		title = mObject.optString("title");
		showcase = mObject.optString("showcase");
		expire_time = mObject.optString("expire_time");
		begin_time = mObject.optString("begin_time");

		id = mObject.optString("id");
		tao_tag_id = mObject.optString("tao_tag_id");
		deal_url = mObject.optString("deal_url");
		origin_url = mObject.optString("origin_deal_url");

		oos = mObject.optInt("oos");
		recommender_id = mObject.optString("recommender_id");
		recommend_reason = mObject.optString("recommend_reason");
		list_price = mObject.optInt("list_price");

		isHot = mObject.optString("hot_label");// 热卖商品标签
		vip = mObject.optInt("vip");// 会员购字段


		// 识别各个标签的字段，分别是包邮、返积分、会员购、专享
		isBaoYou = mObject.optBoolean("baoyou");
		isBackIntegration = mObject.optBoolean("fanjifen");
		isMemberBuy = mObject.optBoolean("huiyuangou");
		isZhuanXiang = mObject.optBoolean("zhuanxiang");
		descTopTip = mObject.optString("dealDescTopTip");

		picWidth = mObject.optInt("pic_width");
		picHeight = mObject.optInt("pic_height");
		shop_type = mObject.optInt("shop_type");

		// Keys read only when present keep their earlier value when absent. On a reused instance,
		// stale values stay instead of being reset.
		if (mObject.has("deal_image")) {
			deal_image = mObject.optString("deal_image");
		}
		if (mObject.has("promotion")) {
			promotion = mObject.optBoolean("promotion");
		}
		if (mObject.has("short_title")) {
			shortTitle = mObject.optString("short_title");
		}
		if (mObject.has("share_url")) {
			share_url = mObject.optString("share_url");
		}
		if (mObject.has("image_share")) {
			imageShare = mObject.optString("image_share");
		}
		if (mObject.has("detail_url")) {
			nativeDealUrl = mObject.optString("detail_url");
		}
		// If "scores" exists but is not an object, optJSONObject returns null and all six scores
		// keep their previous values.
		if (mObject.has("scores")) {
			JSONObject tempScoreJsonObject = mObject.optJSONObject("scores");
			if (tempScoreJsonObject != null) {
				z0Score = tempScoreJsonObject.optInt("z0");
				z1Score = tempScoreJsonObject.optInt("z1");
				z2Score = tempScoreJsonObject.optInt("z2");
				z3Score = tempScoreJsonObject.optInt("z3");
				z4Score = tempScoreJsonObject.optInt("z4");
				z5Score = tempScoreJsonObject.optInt("z5");
			}
		}
		// A missing or non-object "image_url" leaves every image URL unchanged, which is null on a
		// freshly built item.
		JSONObject object_img = mObject.optJSONObject("image_url");
		if(object_img!=null)
		{
			image_url_small=object_img.optString("small");
			image_url_big=object_img.optString("big");
			image_url_normal=object_img.optString("normal");
			image_url_hd1=object_img.optString("hd1");
			image_url_hd2=object_img.optString("hd2");
			image_url_hd3=object_img.optString("hd3");
		}

		return this;
	}



	/**
	 * 按屏幕密度取得对应尺寸的图片
	 *
	 * @return
	 */
	private String getImageUrl() {
		// Density 1 picks the normal image and 2 picks the big one. Density 0 and any other value
		// fall back to small. The hd fields are never chosen here.
		String url;
		switch (ScreenUtil.getScreenDensity(Application.getInstance())) {
			case 1: {
				url = image_url_normal;
				break;
			}
			case 2: {
				url = image_url_big;
				break;
			}
			case 0:
			default: {
				url = image_url_small;
				break;
			}
		}
		return url;
	}


	public FaceDealForEveryDayTenDeals(int viewKey)
	{
		super(viewKey);
	}

	@Override
	public void OnItemClickListener(FaceBaseActivity_1 mContext, View view,
									int pos, List mData) {

	}


	/**
	 * List, grid and unknown kinds all end in the list layout, because getGridView delegates to
	 * getListView. The water kind and kind 4 use the waterfall layout. Views are inflated with
	 * View.inflate and a null parent, so mInflater and parent are not used.
	 */
	@Override
	public View getView(Activity mContext, int pos, View convertView, ViewGroup parent,
                        LayoutInflater mInflater, int viewKind, Object[] arr){
		View view = null;
		switch (viewKind) {
			case ViewKeys.ItemListView:
				view = getListView(convertView,mContext);
				break;
			case ViewKeys.ItemGridView:
				view = getGridView(convertView,mContext);
				break;
			case ViewKeys.ItemWaterView:
				view = getWaterView(pos, convertView,mContext);
				break;
			case 4:
				view = getWaterView(pos, convertView,mContext);
				break;
			default:
				view=getListView(convertView,mContext);
				break;
		}
		return view;
	}

	private View getPadView(int pos, View convertView,Activity mContext) {
		return getListView(convertView,mContext);
	}

	private View getWaterView(int pos, View convertView,Activity mContext) {
		// A recycled convertView must have been built by this same method, because its tag is cast
		// to ZhiViewHolder.
		ZhiViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layer_water_item, null);
			holder = new ZhiViewHolder();
			holder.mDealImgRlayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_deal_image);
			holder.mDealImageIv = (ImageView) convertView.findViewById(R.id.iv_deal_image);
			holder.mNewImageIv = (ImageView) convertView.findViewById(R.id.iv_new);
			holder.mClosedIv = (ImageView) convertView.findViewById(R.id.iv_closed);
			holder.mDealTitleTv = (TextView) convertView.findViewById(R.id.tv_deal_title);
			holder.mDealPriceTv = (TextView) convertView.findViewById(R.id.tv_deal_price);
			holder.mDealOrginalPriceTv = (TextView) convertView.findViewById(R.id.tv_deal_orginal_price);
			holder.tianmaoIv = (ImageView) convertView.findViewById(R.id.iv_tianmao);
			holder.mDealDiscountTv = (TextView) convertView.findViewById(R.id.tv_deal_discount);
			convertView.setTag(holder);
		} else {
			holder = (ZhiViewHolder) convertView.getTag();
		}
		// 图片高度按图片宽高比随列宽而定
		holder.mDealImgRlayout.getLayoutParams().height = mesureImage(mContext, picWidth, picHeight);
		// The URL comes from getImageUrl, so the image size follows the screen density, not the
		// cell width.
		Image13lLoader.getInstance().loadImage(getImageUrl(), holder.mDealImageIv);
		// A short title is preferred. When shortTitle is null according to StringUtil.isNull, the
		// full title is shown.
		holder.mDealTitleTv.setText(StringUtil.isNull(shortTitle) ? title : shortTitle);
		holder.mDealPriceTv.setText("￥" + Zhe800Util.getPrice(price));
		Zhe800Util.setPaintFlags(holder.mDealOrginalPriceTv);
		holder.mDealOrginalPriceTv.setText("￥" + Zhe800Util.getPrice(list_price));
		setDiscount(holder.mDealDiscountTv);
		// The new badge depends only on today == 1. The closed badge is shown only when oos is 1,
		// and the tianmao icon only when shop_type is 1.
		holder.mNewImageIv.setVisibility(isDealNew(this) ? View.VISIBLE : View.GONE);
		holder.mClosedIv.setVisibility(oos == 1 ? View.VISIBLE : View.GONE);
		holder.tianmaoIv.setVisibility(shop_type == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private View getGridView(View convertView,Activity mContext) {
		return getListView(convertView,mContext);
	}

	/**
	 * Same holder pattern as the waterfall cell, but with layer_big_data_item. The tag must be a
	 * ViewHolder.
	 */
	private View getListView(View convertView,Activity mContext) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layer_big_data_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_deal_pic);
			holder.useStateIv = (ImageView) convertView.findViewById(R.id.iv_use_state);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.curPrice = (TextView) convertView.findViewById(R.id.tv_curprice);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_detail_original_price);
			holder.discount = (TextView) convertView.findViewById(R.id.tv_detail_discount);
			holder.phoneExclusiveIv = (ImageView) convertView.findViewById(R.id.iv_phone_exclusive);
			holder.tianmaoIv = (ImageView) convertView.findViewById(R.id.iv_tianmao);
			holder.mNewIv = (ImageView) convertView.findViewById(R.id.iv_new);
			holder.mFreePostTv = (TextView) convertView.findViewById(R.id.tv_baoyou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Image13lLoader.getInstance().loadImage(getImageUrl(), holder.image);
		// The title falls back to the full title when shortTitle is null, as in the waterfall
		// cell.
		holder.title.setText(StringUtil.isNull(shortTitle) ? title : shortTitle);
		holder.curPrice.setText("￥" + Zhe800Util.getPrice(price));
		Zhe800Util.setPaintFlags(holder.originalPrice);
		holder.originalPrice.setText("￥" + Zhe800Util.getPrice(list_price));
		setDiscount(holder.discount);
		// 复用的条目保留上一个商品的角标，每次都要重设；售罄时不显示新品与手机专享
		if (oos == 1) {
			holder.useStateIv.setImageResource(R.drawable.ic_sell_out);
			holder.useStateIv.setVisibility(View.VISIBLE);
			holder.mNewIv.setVisibility(View.GONE);
			holder.phoneExclusiveIv.setVisibility(View.GONE);
		} else {
			// In stock, the new badge and the phone-exclusive badge never show together:
			// isZhuanXiang turns the first off and the second on.
			holder.useStateIv.setVisibility(View.GONE);
			holder.mNewIv.setVisibility(isDealNew(this) && !isZhuanXiang ? View.VISIBLE : View.GONE);
			holder.phoneExclusiveIv.setVisibility(isZhuanXiang ? View.VISIBLE : View.GONE);
		}
		holder.tianmaoIv.setVisibility(shop_type == 1 ? View.VISIBLE : View.GONE);
		// The free-post label follows isBaoYou and is reset on every bind, because rows are
		// reused.
		holder.mFreePostTv.setVisibility(isBaoYou ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * 折扣角标：现价等于原价时占位不显示
	 */
	private void setDiscount(TextView discountTv) {
		// INVISIBLE keeps the label's space, so rows with and without a discount stay aligned. The
		// text is Zhe800Util.getDiscount of price and list_price, followed by "折".
		if (price == list_price) {
			discountTv.setVisibility(View.INVISIBLE);
		} else {
			discountTv.setVisibility(View.VISIBLE);
			discountTv.setText(Zhe800Util.getDiscount(price, list_price) + "折");
		}
	}
	private int getScore(FaceDealForEveryDayTenDeals deal) {
		return 0;
	}

	/**
	 * Only today == 1 counts as new; any other value, including the default 0, does not.
	 */
	private boolean isDealNew(FaceDealForEveryDayTenDeals deal) {
		return deal.today == 1;
	}




	@Override
	public Intent hit(FaceBaseActivity_1 mContext, Object... obj) {
		// Adds nothing to the superclass behaviour and returns its Intent.
		return super.hit(mContext,obj);
	}

	/**
	 * Column width for the two-column waterfall: the screen width minus 18dp, halved. It is
	 * computed once, when the object is constructed. For example, WIDTH 720 with 18dp at 36px
	 * gives (720 - 36) / 2 = 342.
	 */
	private int itemWidth = (ScreenUtil.WIDTH - ScreenUtil.dip2px(Application.getInstance(), 18.0F)) / 2;

	/**
	 * Scales the image height to the column width, keeping the picture's aspect ratio. Integer
	 * division truncates: width 400, height 600 and itemWidth 342 give 205200 / 400 = 513. A zero
	 * width or height falls back to a square cell of itemWidth.
	 */
	private int mesureImage(Activity context, int width, int height) {

		// When ScreenUtil has no width yet, it reads the display size from the activity.
		if (ScreenUtil.WIDTH == 0) {
			ScreenUtil.setDisplay(context);
		}

		int imageH;
		if (width == 0 || height == 0) {
			imageH = itemWidth;
		} else {
			imageH = height * itemWidth / width;
		}

		return imageH;
	}


	/**
	 * Caches the child views of layer_big_data_item on the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		private ImageView image;
		private ImageView useStateIv;
		private TextView title;
		private TextView originalPrice;
		private TextView curPrice;
		private TextView discount;
		private ImageView phoneExclusiveIv;
		private ImageView tianmaoIv;
		private TextView mBackIntegrationTv;
		private ImageView mNewIv;
		private ImageView mFavorIv;
		private RelativeLayout rightRlayout;
		private TextView mFreePostTv;
	}

	/**
	 * Caches the child views of layer_water_item for waterfall cells, stored on the cell's tag.
	 */
	class ZhiViewHolder {

		ImageView mDealImageIv;
		TextView mDealTitleTv;
		TextView mDealOrginalPriceTv;
		TextView mDealPriceTv;
		TextView mDealDiscountTv;
		RelativeLayout mDealImgRlayout;
		ImageView mZhiBaoyouIV;
		ImageView mClosedIv;
		ImageView tianmaoIv;
		ImageView mFavorIv;
		ImageView mNewImageIv;
		ImageView mDealIntegralBack;

	}

	public String id;

	/**
	 * Formatted by Zhe800Util.getPrice and prefixed with "￥". It is compared with list_price to
	 * decide whether a discount is shown.
	 */
	public int price;

	/**
	 * A value of 1 shows the ic_sell_out badge in list rows and iv_closed in waterfall cells, and
	 * in list rows also hides the new and exclusive badges.
	 */
	public int oos;

	/**
	 * 是否是新增加的商品
	 */
	public int today;

	/**
	 * 淘宝标签ID
	 */
	public String tao_tag_id;

	/**
	 * Shown only when shortTitle is null.
	 */
	public String title;
	/**
	 * 底部小标题
	 */
	public String showcase;
	/**
	 * 淘宝链接
	 */
	public String wap_url;
	/**
	 * 推荐人id
	 */
	public String recommender_id;

	/**
	 * 推荐理由
	 */
	public String recommend_reason;

	public String url_name;

	public String deal_url;

	/**
	 * 原deal链接
	 */
	public String origin_url;

	/**
	 * 分享链接
	 */
	public String share_url;
	/**
	 * 分享图片
	 */
	public String imageShare;

	/**
	 * 终极页 状态 判断是否是明日预告 与 确定专场 0确定专场 1明日预告 2普通专场
	 * 普通专场就没有剩余时间
	 */
	@Deprecated
	public int expire_status;

	/**
	 * s为单位的 剩余时间
	 */
	public String expire_time;
	/**
	 * 标记商品开始时间
	 */
	public String begin_time;


	/************************************** 价格的字段,用于排序功能 ************************************/
	public int list_price;

	/**
	 * Filled from the "baoyou" key, and drives the tv_baoyou label in list rows.
	 */
	public boolean isBaoYou;

	/**
	 * Filled from the "zhuanxiang" key. It shows the phone-exclusive badge and suppresses the new
	 * badge in list rows.
	 */
	public boolean isZhuanXiang;

	public boolean isBackIntegration;
	/**
	 * 热卖商品标签
	 **/
	public String isHot;
	/**
	 * Read from "vip", separately from isMemberBuy, which comes from "huiyuangou".
	 */
	public int vip;

	/**
	 * 简短的标题
	 **/
	public String shortTitle;

	public boolean promotion;
	/**
	 * 商品对应的美图
	 */
	public String deal_image;

	/**
	 * 顶部的信息描述
	 */
	public String descTopTip;

	/**
	 * The image_url_* fields come from the "image_url" object. getImageUrl picks small, normal or
	 * big among them.
	 */
	public String image_url_normal;

	public String image_url_hd1;

	public String image_url_hd2;

	public String image_url_hd3;

	public String image_url_small;

	public String image_url_big;

	/**
	 * 商品图片的宽高
	 */
	public int picWidth;
	/**
	 * picHeight and picWidth are 0 when absent, which makes mesureImage use a square cell.
	 */
	public int picHeight;

	/**
	 * The score fields are filled only from a "scores" object. They default to 0 when that object
	 * has no such key.
	 */
	public int z0Score;

	public int z1Score;

	public int z2Score;

	public int z3Score;

	public int z4Score;

	public int z5Score;

	/**
	 * 原生商品详情页的URL
	 */
	public String nativeDealUrl;

	/**
	 * 标示属于何种平台的商品
	 */
	public int shop_type;
}
