/*
 * Brand-group bean that fills itself from a JSON object in getSelfValue, draws its own grid item
 * in getView, and opens BrandGroupDealsActivity with itself when clicked. The fields that
 * getSelfValue fills, including the parsed deals list, are the state that getView later reads, so
 * parsing has to run before the view is bound. The item shows the group logo, name, discount and
 * deal count, the first two deals, and the time left before end_time. The picture strip's height
 * comes from mesureImage, which keeps a 2:3 height-to-width ratio for two images side by side.
 */
package com.garlavik.hongbao.beans;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BasePreLoad_3;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceIDSameable;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.image.image13.Image13lLoader;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.activities.BrandGroupDealsActivity;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.util.DateUtil;
import com.garlavik.hongbao.util.Zhe800Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceGroup_4 extends BasePreLoad_3 implements Serializable, FaceIDSameable {

	private static final long serialVersionUID = -224904489492816959L;

	public String id;
	public String name;
	public String title;
	public String url_name;
	public String page_title;
	public String page_keywords;
	public String page_description;
	public String logo_image;
	public String banner_image;
	public String description;
	public String discount;
	public String today;
	public String begin_time;
	public String end_time;
	
	public String deal_counts;
	/**
	 * A new list is built on every getSelfValue call, and deals whose JSON fails to parse are left
	 * out of it.
	 */
	public List<Goods_4> deals;

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setID(String iD) {
		id = iD;
	}

	/**
	 * The hash depends only on the id, so a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return this.getID() == null ? 0 : this.getID().hashCode();
	}

	public FaceGroup_4(int viewKey) {
		super(viewKey);
	}

	/**
	 * optString gives an empty string for a missing id, name or title. getString throws
	 * JSONException for a missing url_name through deal_counts, which ends the whole parse.
	 * begin_time and end_time are read only when present, so they stay null otherwise.
	 */
	@Override
	public BaseInViewGroup_1 getSelfValue(JSONObject object) throws JSONException {
		this.id = object.optString("id");
		this.name = object.optString("name");
		this.title = object.optString("title");
		this.url_name = object.getString("url_name");		
		this.page_title = object.getString("page_title");
		this.page_keywords = object.getString("page_keywords");
		this.page_description = object.getString("page_description");
		this.logo_image = object.getString("logo_image");
		this.banner_image = object.getString("banner_image");
		this.description = object.getString("description");
		this.discount = object.getString("discount");
		this.today = object.getString("today");
		this.deal_counts = object.getString("deal_counts");
		if(object.has("begin_time")){
			this.begin_time = object.getString("begin_time");
		}
		if(object.has("end_time")){
			this.end_time= object.getString("end_time");
		}
		
		// A missing "deals" array throws. Each element is parsed inside its own try block, so with
		// three entries where the second is malformed, that one is logged and the list ends up
		// with two deals.
		JSONArray dealArray = object.getJSONArray("deals");
		Goods_4 deal = null;
		deals = new ArrayList<Goods_4>();
		for (int i = 0; i < dealArray.length(); i++) {
			deal = null;
			try {
				JSONObject dealObj = dealArray.getJSONObject(i);
				deal = new Goods_4(dealObj, this.getViewKey());
			} catch (JSONException e) {
				LogUtil.e(e);
			}
			if (deal != null) {
				deals.add(deal);
			}
		}
		return this;
	}

	/**
	 * Returns null, so no Intent is built here; navigation goes through
	 * BrandGroupDealsActivity.invoke in the click handlers.
	 */
	@Override
	public Intent hit(FaceBaseActivity_1 mContext, Object... objects) {

		return null;
	}
	
	@Override
	public View getView(final Activity mContext, int position, View convertView,
			ViewGroup parent,LayoutInflater inflater, int viewItemKey,
			Object[] extras) {
		ViewHolder mHolder = null;
		// A reused view that has no tag is treated like a fresh one, so a holder is always
		// available below. The strip height is set only at inflation, because the computed value
		// does not depend on the group being bound.
		if (convertView == null || convertView.getTag()==null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.layer_group_grid_item_new,null);
			mHolder.mGroupPic = (ImageView) convertView.findViewById(R.id.iv_group_pic);
			mHolder.mGroupTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
			mHolder.mGroupRebate = (TextView) convertView.findViewById(R.id.tv_group_rebate);
			mHolder.mGroupLimited = (TextView) convertView.findViewById(R.id.tv_group_limited);
			mHolder.mRemainTimeTv = (TextView) convertView.findViewById(R.id.tx_remain_time);
			mHolder.mCenterClickViewRLay = (RelativeLayout) convertView.findViewById(R.id.rlayout_center_clickview);
			mHolder.mIconClock = (ImageView) convertView.findViewById(R.id.iv_iconClock);
			
			/**
			 * 单品
			 * **/
			mHolder.mDealOnePicIv = (ImageView) convertView.findViewById(R.id.iv_group_deal_one_pic);
			mHolder.mDealTwoPicIv = (ImageView) convertView.findViewById(R.id.iv_group_deal_two_pic);
			mHolder.mDealTwoNoPicIv = (ImageView) convertView.findViewById(R.id.iv_group_deal_two_nopic);
			mHolder.mDealOneCurPriceTv = (TextView) convertView.findViewById(R.id.tv_group_deal_one_curprice);
			mHolder.mDealTwoCurPriceTv = (TextView) convertView.findViewById(R.id.tv_group_deal_two_curprice);
			mHolder.mDealOneRebateTv = (TextView) convertView.findViewById(R.id.tv_group_deal_one_rebate);
			mHolder.mDealTwoRebateTv = (TextView) convertView.findViewById(R.id.tv_group_deal_two_rebate);
			mHolder.mDealSpicLLay = (LinearLayout) convertView.findViewById(R.id.llayout_dealspic);
			mHolder.mDealSpicLLay.getLayoutParams().height = mesureImage(); 
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 专场
		 * **/
		Image13lLoader.getInstance().loadImage(logo_image,mHolder.mGroupPic);
		mHolder.mGroupTitle.setText(name);
		// Discount and count are shown as raw text with fixed affixes; for example, discount "3.5"
		// and deal_counts "12" become "3.5折起" and "共12款".
		mHolder.mGroupRebate.setText(discount+ "折起");
		mHolder.mGroupLimited.setText("共"+deal_counts+"款");
		
		/**
		 * 组合
		 * **/
		// Only the first one or two deals are shown; a group with none hides the picture strip.
		mHolder.mDealSpicLLay.setVisibility(StringUtil.isEmpty(deals) ? View.GONE : View.VISIBLE);
		if (!StringUtil.isEmpty(deals)) {
			Goods_4 dealOne = deals.get(0);
					
			/**
			 * 赋值商品一
			 * **/
			Image13lLoader.getInstance().loadImage(dealOne.image_url_normal,mHolder.mDealOnePicIv);
			mHolder.mDealOneCurPriceTv.setText("￥"+ Zhe800Util.getPrice(dealOne.price));
			mHolder.mDealOneRebateTv.setText(Zhe800Util.getDiscount(dealOne.price, dealOne.list_price) + "折");
			// The second slot is filled only when the list holds exactly two deals; for any other
			// size the mDealTwoNoPicIv placeholder is made visible.
			if (deals.size() == 2) {
				Goods_4 dealTwo = deals.get(1);
				/**
				 * 赋值商品二
				 * **/
				Image13lLoader.getInstance().loadImage(dealTwo.image_url_normal,mHolder.mDealTwoPicIv);
				mHolder.mDealTwoCurPriceTv.setText("￥"+ Zhe800Util.getPrice(dealTwo.price));
				mHolder.mDealTwoRebateTv.setText(Zhe800Util.getDiscount(dealTwo.price, dealTwo.list_price) + "折");
				mHolder.mDealTwoNoPicIv.setVisibility(View.GONE);
			} else {
				mHolder.mDealTwoNoPicIv.setVisibility(View.VISIBLE);
			}
		}
		
		String remainTime = DateUtil.getBrandReminTime(end_time);
		// Both branches set visibility explicitly, because a reused row may still carry the state
		// left by the previous group.
		if(Zhe800Util.isNull(remainTime)){
			mHolder.mRemainTimeTv.setVisibility(View.GONE);
			mHolder.mIconClock.setVisibility(View.GONE);
		} else {
			mHolder.mRemainTimeTv.setVisibility(View.VISIBLE);
			mHolder.mIconClock.setVisibility(View.VISIBLE);
			mHolder.mRemainTimeTv.setText(remainTime);
		}
		// 给整个item中间区域设置监听
		mHolder.mCenterClickViewRLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrandGroupDealsActivity.invoke(mContext, FaceGroup_4.this);
				
			}
		});
		return convertView;
	}
	
	/**
	 * A list item click goes to the same screen as the centre-area click set in getView.
	 */
	@Override
	public void OnItemClickListener(FaceBaseActivity_1 mContext, View view, int position, List allData) {
		BrandGroupDealsActivity.invoke(mContext, this);
	}

	class ViewHolder {
		RelativeLayout rlayout_group;
		RelativeLayout mCenterClickViewRLay;
		LinearLayout mDealSpicLLay;// 包裹的商品列表
		
		ImageView mGroupPic;
		TextView mGroupTitle;
		TextView mGroupRebate;
		TextView mGroupLimited;
		TextView mRemainTimeTv;
		ImageView mIconClock; // 闹钟图标
		/**
		 * 单品
		 * **/
		ImageView mDealOnePicIv;
		ImageView mDealTwoPicIv;
		ImageView mDealTwoNoPicIv;
		TextView mDealOneCurPriceTv;
		TextView mDealTwoCurPriceTv;
		TextView mDealOneRebateTv;
		TextView mDealTwoRebateTv;
	}

	/**
	 * 计算商品图片区域的高度
	 */
	private int mesureImage(){
		int screenW  = 0;
		int imageW  = 0;
		int imageH  = 0;
		int horGap = 0;// 图片(小)左右的边距
		if (ScreenUtil.WIDTH == 0){
			ScreenUtil.setContextDisplay(Tao800Application.getInstance());
		}
		screenW = ScreenUtil.WIDTH;// 屏幕宽度
		horGap = ScreenUtil.dip2px(Application.getInstance(), 14.0F);
		imageW = (screenW-horGap)/2;
		imageH = imageW*120/180;    // 保证2：3
		return imageH;
	}
}
