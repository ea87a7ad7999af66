/*
 * Builds the item views for three deal lists from Goods_4 records: a fixed-height grid cell, a
 * waterfall cell whose image height follows the picture's aspect ratio, and a list cell that also
 * works out a sale state from stock and begin/expire times. Each public builder follows the
 * adapter recycling pattern. When convertView is null it inflates a layout and caches the child
 * views in a holder stored as the view tag; otherwise it reads that holder back. It then rebinds
 * every field. Shared private helpers pick the image URL by network type and screen density, pick
 * the rebate score by user grade, and compute image heights from ScreenUtil.WIDTH.
 */
package com.garlavik.hongbao.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.image.image13.Image13lLoader;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.commDomain.Goods_4;

public class GetViewUtil {

    /**
     * 获取首页gridview布局
     */
    public static View getGridViewMain(int position, View convertView,
                                       final Activity mContext, final Goods_4 mDealInfo) {

        ViewHolder holder = null;

        // A recycled convertView must have come from this same method, since its tag is cast to
        // ViewHolder; a view built by getWaterView or getListView would throw ClassCastException
        // on that cast.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.main_item, null);
            holder = new ViewHolder();

            holder.mDealImgRlayout = (RelativeLayout) convertView
                    .findViewById(R.id.rlayout_deal_image);

            holder.mainImage = (ImageView) convertView.findViewById(R.id.mainimage);
            holder.hongbao_price = (TextView) convertView.findViewById(R.id.hongbao_price);
            holder.tv_deal_orginal_price = (TextView) convertView
                    .findViewById(R.id.tv_deal_orginal_price);
            holder.zhe = (TextView) convertView.findViewById(R.id.zhe);
            holder.tv_item_branddetail = (TextView) convertView
                    .findViewById(R.id.tv_item_branddetail);
            holder.inventory_total_int = (TextView) convertView
                    .findViewById(R.id.inventory_total_int);
            holder.saleout = (ImageView) convertView.findViewById(R.id.saleout);
            holder.postage = (TextView) convertView.findViewById(R.id.postage);

            // Caching the holder in the tag lets every later bind of this view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every grid cell gets the same height from the static mesureImage; on a 720 px wide
        // screen that is 382 px.
        holder.mDealImgRlayout.getLayoutParams().height = mesureImage(mContext);
        holder.tv_item_branddetail.setText(mDealInfo.title);
        holder.hongbao_price.setText("红包价：￥" + Zhe800Util.getPrice(mDealInfo.price));
        // The discount text is whatever getDiscount returns followed by 折, with no empty-result
        // fallback as in getListView.
        holder.zhe.setText(Zhe800Util.getDiscount(mDealInfo.price, mDealInfo.list_price)
                + "折");
        Image13lLoader.getInstance().loadImage(getImageUrl(mDealInfo), holder.mainImage);
        Zhe800Util.setPaintFlags(holder.tv_deal_orginal_price);
        holder.tv_deal_orginal_price.setText("￥" + Zhe800Util.getPrice(mDealInfo.list_price));
        // Setting empty text in the else branch also clears a 包邮 label left over from the deal
        // this recycled cell showed before.
        if (mDealInfo.isBaoYou) {
            holder.postage.setText("包邮");
        } else {
            holder.postage.setText("");
        }
        // 售罄标识
        if (mDealInfo.oos == 0) {
            // Only oos equal to 0 hides the sold-out mark and any other value shows it, while
            // getWaterView shows its closed mark only for exactly 1.
            holder.saleout.setVisibility(View.GONE);
        } else {
            holder.saleout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * 获取瀑布流的布局
     */
    public static View getWaterView(int position, View convertView,
                                    final Activity mContext, final Goods_4 mDealInfo) {

        ZhiViewHolder holder = null;
        // Same recycle rule as getGridViewMain, but the tag must hold a ZhiViewHolder, so cells
        // from the other builders cannot be passed back here.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layer_water_item, null);
            holder = new ZhiViewHolder();

            holder.mDealImgRlayout = (RelativeLayout) convertView
                    .findViewById(R.id.rlayout_deal_image);
            holder.mDealImageIv = (ImageView) convertView.findViewById(R.id.iv_deal_image);
            holder.mNewImageIv = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.mClosedIv = (ImageView) convertView.findViewById(R.id.iv_closed);
            holder.mDealTitleTv = (TextView) convertView.findViewById(R.id.tv_deal_title);
            holder.mDealPriceTv = (TextView) convertView.findViewById(R.id.tv_deal_price);
            holder.mDealOrginalPriceTv = (TextView) convertView
                    .findViewById(R.id.tv_deal_orginal_price);
            holder.tianmaoIv = (ImageView) convertView.findViewById(R.id.iv_tianmao);
            holder.mDealDiscountTv = (TextView) convertView.findViewById(R.id.tv_deal_discount);
            convertView.setTag(holder);
        } else {
            holder = (ZhiViewHolder) convertView.getTag();
        }

        // 图片高度按图片宽高比随列宽而定，所以瀑布流各格高低不一
        holder.mDealImgRlayout.getLayoutParams().height = new GetViewUtil().mesureImage(mContext,
                mDealInfo.picWidth, mDealInfo.picHeight, mDealInfo);
        Image13lLoader.getInstance().loadImage(getImageUrl(mDealInfo), holder.mDealImageIv);

        // The full title is the fallback whenever StringUtil.isNull judges shortTitle null.
        holder.mDealTitleTv.setText(StringUtil.isNull(mDealInfo.shortTitle) ? mDealInfo.title
                : mDealInfo.shortTitle);
        holder.mDealPriceTv.setText("￥" + Zhe800Util.getPrice(mDealInfo.price));
        Zhe800Util.setPaintFlags(holder.mDealOrginalPriceTv);
        holder.mDealOrginalPriceTv.setText("￥" + Zhe800Util.getPrice(mDealInfo.list_price));
        // 没有折扣时不显示折扣
        if (mDealInfo.price == mDealInfo.list_price) {
            // INVISIBLE rather than GONE keeps the space the discount label takes in the cell.
            holder.mDealDiscountTv.setVisibility(View.INVISIBLE);
        } else {
            // VISIBLE is set again because a recycled cell may have been hidden by the branch
            // above while showing an earlier deal.
            holder.mDealDiscountTv.setVisibility(View.VISIBLE);
            holder.mDealDiscountTv.setText(Zhe800Util.getDiscount(mDealInfo.price, mDealInfo.list_price) + "折");
        }

        // 复用的格子保留上一个商品的角标，每次都要重设
        holder.mNewImageIv.setVisibility(isDealNew(mDealInfo) ? View.VISIBLE : View.GONE);
        // The closed mark shows only for oos exactly 1 and the shop badge only for shop_type
        // exactly 1; every other value hides them.
        holder.mClosedIv.setVisibility(mDealInfo.oos == 1 ? View.VISIBLE : View.GONE);
        holder.tianmaoIv.setVisibility(mDealInfo.shop_type == 1 ? View.VISIBLE : View.GONE);
        return convertView;

    }

    /**
     * 获取专场的布局
     */
    public static View getListView(int position, View convertView,
                                   final Activity mContext, final Goods_4 mDealInfo) {

        BrandGroupViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layer_big_data_item, null);

            holder = new BrandGroupViewHolder();

            holder.mDealImgRlayout = (RelativeLayout) convertView
                    .findViewById(R.id.rlayout_deal_image);
            holder.mBaseLayout = (LinearLayout) convertView.findViewById(R.id.llayout_base);
            holder.mDealIv = (ImageView) convertView.findViewById(R.id.iv_deal_pic);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tianmaoIv = (ImageView) convertView.findViewById(R.id.iv_tianmao);
            holder.shangchengIv = (ImageView) convertView.findViewById(R.id.iv_shangcheng);
            holder.phoneExclusiveIv = (ImageView) convertView
                    .findViewById(R.id.iv_phone_exclusive);
            holder.useStateIv = (ImageView) convertView.findViewById(R.id.iv_use_state);
            holder.mFavorIv = (ImageView) convertView.findViewById(R.id.iv_deal_favor);
            holder.curPrice = (TextView) convertView.findViewById(R.id.tv_curprice);
            holder.originalPrice = (TextView) convertView
                    .findViewById(R.id.tv_detail_original_price);
            holder.discount = (TextView) convertView.findViewById(R.id.tv_detail_discount);
            holder.mBackIntegrationTv = (TextView) convertView
                    .findViewById(R.id.tv_back_integration);
            holder.mFreePostTv = (TextView) convertView.findViewById(R.id.tv_baoyou);
            holder.mSellCountTv = (TextView) convertView.findViewById(R.id.tv_sell_count);
            holder.mNewIv = (ImageView) convertView.findViewById(R.id.iv_new);
            convertView.setTag(holder);
        } else {
            holder = (BrandGroupViewHolder) convertView.getTag();
        }

        // -1: 正常, 0: 未开始, 1: 已抢光, 3: 已结束
        int mDealState = -1;

        // Padding is set in raw pixels by position parity, for example position 4 gets (6, 6, 0,
        // 0) and position 5 gets (6, 6, 6, 0).
        if (position % 2 == 0) {
            holder.mBaseLayout.setPadding(6, 6, 0, 0);
        } else {
            holder.mBaseLayout.setPadding(6, 6, 6, 0);
        }

        // Uses the same fixed height as the grid cell, not the aspect-ratio height of the
        // waterfall cell.
        holder.mDealImgRlayout.getLayoutParams().height = mesureImage(mContext);

        Image13lLoader.getInstance().loadImage(getImageUrl(mDealInfo), holder.mDealIv);

        holder.mTitleTv.setText(StringUtil.isNull(mDealInfo.shortTitle) ? mDealInfo.title
                : mDealInfo.shortTitle);
        // 重置状态图标
        holder.useStateIv.setVisibility(View.GONE);
        holder.mNewIv.setVisibility(View.GONE);
        // State decision: oos 1 with afterNow(begin_time) gives 0; oos 1, begin passed and
        // afterNow(expire_time) gives 1; oos 1 with both times passed gives 3. For any other oos
        // the same times give 0, then -1 while unexpired, then 3. Each state other than -1 shows
        // one useStateIv drawable.
        if (mDealInfo.oos == 1) {
            if (DateUtil.afterNow(mDealInfo.begin_time)) {
                // 订单被抢购完，还没过开始时间
                mDealState = 0;

                holder.mNewIv.setVisibility(View.GONE);
                holder.useStateIv.setVisibility(View.VISIBLE);
                holder.useStateIv.setImageResource(R.drawable.ic_integral_no_start);

            } else {
                // 过了开始时间，抢购完
                holder.mNewIv.setVisibility(View.GONE);
                holder.useStateIv.setVisibility(View.VISIBLE);

                if (DateUtil.afterNow(mDealInfo.expire_time)) {
                    // 订单被抢购完
                    mDealState = 1;
                    holder.useStateIv.setImageResource(R.drawable.ic_sell_out);
                } else {
                    // 订单已结束
                    mDealState = 3;
                    holder.useStateIv.setImageResource(R.drawable.ic_integral_finish);
                }
            }
        } else {
            // 订单未抢购完
            if (DateUtil.afterNow(mDealInfo.begin_time)) {
                // 订单还没到抢购时间
                mDealState = 0;
                holder.mNewIv.setVisibility(View.GONE);
                holder.useStateIv.setVisibility(View.VISIBLE);
                holder.useStateIv.setImageResource(R.drawable.ic_integral_no_start);
            } else {
                // 订单已开始抢购
                // 判断是否过期
                if (DateUtil.afterNow(mDealInfo.expire_time)) {
                    // 新商品
                    if (isDealNew(mDealInfo)) {
                        // Only a started, unexpired, not sold-out deal with today equal to 1
                        // reaches this line and shows the new badge.
                        holder.mNewIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.mNewIv.setVisibility(View.GONE);
                    }
                } else {
                    // 订单已结束
                    mDealState = 3;
                    holder.mNewIv.setVisibility(View.GONE);
                    holder.useStateIv.setVisibility(View.VISIBLE);
                    holder.useStateIv.setImageResource(R.drawable.ic_integral_finish);
                }
            }
        }

        // 手机专享状态
        holder.phoneExclusiveIv.setVisibility(View.GONE);

        // phoneExclusiveIv was reset to GONE just above, so it appears only when the deal is
        // exclusive and the state is still -1 (or 2). It then takes the badge slot by hiding the
        // new and state badges chosen earlier.
        if (mDealInfo.isZhuanXiang) {
            if (mDealState == -1 || mDealState == 2) {
                holder.phoneExclusiveIv.setVisibility(View.VISIBLE);
                holder.mNewIv.setVisibility(View.GONE);
                holder.useStateIv.setVisibility(View.GONE);
            }
        }

        // 返积分状态
        if (mDealInfo.isBackIntegration) {
            // isBackIntegration alone is not enough, because a score of 0 for the user's grade
            // hides the label again; for example userGrade 2 with z2Score 30 shows +30积分.
            holder.mBackIntegrationTv.setVisibility(View.VISIBLE);
            if (getScore(mDealInfo) == 0) {
                holder.mBackIntegrationTv.setVisibility(View.GONE);
            } else {
                holder.mBackIntegrationTv.setText("+"
                        + String.valueOf(getScore(mDealInfo)) + "积分");
            }
        } else {
            holder.mBackIntegrationTv.setVisibility(View.GONE);
        }

        if (mDealInfo.isBaoYou) {
            holder.mFreePostTv.setVisibility(View.VISIBLE);
        } else {
            holder.mFreePostTv.setVisibility(View.GONE);
        }

        // The currency sign, span 0 to 1, is drawn at 12 dip because AbsoluteSizeSpan gets dip set
        // to true; the digits keep the view's own text size.
        SpannableString spannable = new SpannableString("￥"
                + Zhe800Util.getPrice(mDealInfo.price));
        spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.curPrice.setText(spannable);

        holder.mSellCountTv.setText("已售" + mDealInfo.sales_count + "件");

        // Both shop badges are reset before the checks so recycled cells don't keep badges from an
        // earlier deal.
        holder.tianmaoIv.setVisibility(View.GONE);

        if (mDealInfo.shop_type == 1) {
            holder.tianmaoIv.setVisibility(View.VISIBLE);
        }

        holder.shangchengIv.setVisibility(View.GONE);

        // deal_type "1" turns on both the tianmao and shangcheng badges whatever shop_type is.
        if ("1".equals(mDealInfo.deal_type)) {
            holder.tianmaoIv.setVisibility(View.VISIBLE);
            holder.shangchengIv.setVisibility(View.VISIBLE);
        }

        Zhe800Util.setPaintFlags(holder.originalPrice);

        holder.originalPrice.setText("￥" + Zhe800Util.getPrice(mDealInfo.list_price));
        // Colour, padding (4 px each side) and background of the discount label are reapplied on
        // every bind.
        holder.discount.setTextColor(Color.WHITE);
        holder.discount.setPadding(4, 0, 4, 0);
        holder.discount.setBackgroundColor(mContext.getResources().getColor(
                R.color.v_title_bg));
        // The label is made visible first and then hidden when price equals list_price, so a
        // recycled cell always ends in the state of the current deal.
        holder.discount.setVisibility(View.VISIBLE);
        if (mDealInfo.price == mDealInfo.list_price) {
            holder.discount.setVisibility(View.INVISIBLE);
        }
        // getDiscount is called again for the text; an empty result shows 0折 instead of a bare 折.
        if (!TextUtils.isEmpty(Zhe800Util.getDiscount(mDealInfo.price, mDealInfo.list_price))) {
            holder.discount.setText(Zhe800Util.getDiscount(mDealInfo.price, mDealInfo.list_price)
                    + "折");
        } else {
            holder.discount.setText("0折");
        }
        return convertView;
    }


    /**
     * 首页 viewholder
     */
    protected static class ViewHolder {
        RelativeLayout mDealImgRlayout;
        ImageView mainImage;
        TextView hongbao_price;
        TextView tv_deal_orginal_price;
        TextView zhe;
        TextView tv_item_branddetail;
        TextView inventory_total_int;
        ImageView saleout;
        TextView postage;
    }

    /**
     * BrandGroup viewholder
     */
    protected static class BrandGroupViewHolder {
        RelativeLayout mDealImgRlayout;
        LinearLayout mBaseLayout;
        ImageView mDealIv;
        ImageView mNewIv;
        TextView mTitleTv;
        TextView mFreePostTv;
        ImageView tianmaoIv;
        ImageView shangchengIv;
        TextView curPrice;
        ImageView phoneExclusiveIv;
        TextView originalPrice;
        ImageView useStateIv;
        TextView discount;
        TextView mBackIntegrationTv;
        ImageView mFavorIv;
        TextView mSellCountTv;
    }

    /**
     * 专场viewholder
     */
    protected static class ZhiViewHolder {
        RelativeLayout mDealImgRlayout;
        ImageView mDealImageIv;
        ImageView mDealIntegralBack;
        ImageView mNewImageIv;
        TextView mDealTitleTv;
        TextView mDealPriceTv;
        TextView mDealOrginalPriceTv;
        TextView mDealDiscountTv;
        ImageView mFavorIv;
        ImageView mClosedIv;
        ImageView tianmaoIv;
        ImageView mZhiBaoyouIV;
    }

    /**
     * 判断deal是否新上商品
     */
    private static boolean isDealNew(Goods_4 deal) {
        // A deal counts as new only when its today field is exactly 1.
        return deal.today == 1;
    }


    /**
     * 获取图片URL地址
     */
    private static String getImageUrl(Goods_4 deal) {
        // netType 1 picks by the density value from ScreenUtil.getScreenDensity: 1 gives
        // image_url_hd2, 2 gives image_url_hd3 and anything else image_url_hd1. Every other
        // netType uses image_url_hd1.
        String imageUrl;

        switch (Tao800Application.netType) {
            case 1:
                switch (ScreenUtil.getScreenDensity(Application.getInstance())) {
                    case 1:
                        imageUrl = deal.image_url_hd2;
                        break;
                    case 2:
                        imageUrl = deal.image_url_hd3;
                        break;
                    default:
                        imageUrl = deal.image_url_hd1;
                        break;
                }

                break;
            default:
                imageUrl = deal.image_url_hd1;
        }

        return imageUrl;
    }

    /**
     * 获取deal的积分
     */
    private static int getScore(Goods_4 deal) {
        // Grades 0 to 5 select z0Score to z5Score; any other grade, such as -1 or 6, falls back to
        // z5Score.
        int score = 0;

        switch (Tao800Application.userGrade) {
            case 0:
                score = deal.z0Score;
                break;
            case 1:
                score = deal.z1Score;
                break;
            case 2:
                score = deal.z2Score;
                break;
            case 3:
                score = deal.z3Score;
                break;
            case 4:
                score = deal.z4Score;
                break;
            case 5:
                score = deal.z5Score;
                break;
            default:
                score = deal.z5Score;
        }

        return score;
    }

    /**
     * 根据screen测量需要显示的图片的大小
     */
    private static int mesureImage(Activity mContext) {
        // ScreenUtil.WIDTH is filled from the activity the first time it is still 0. The height is
        // half of the width minus 18, scaled by 244/224 in integer steps: a width of 720 gives
        // 702/2 = 351, then 351*244 = 85644, then 85644/224 = 382.
        if (ScreenUtil.WIDTH == 0) {
            ScreenUtil.setDisplay(mContext);
        }

        return (ScreenUtil.WIDTH - 18) / 2 * 244 / 224;
    }

    /**
     * 根据宽高比例测量需要显示的图片的高度
     */
    private int mesureImage(Activity mContext, int itemWidth, int itemHeight, Goods_4 deal) {
        if (ScreenUtil.WIDTH == 0) {
            ScreenUtil.setDisplay(mContext);
        }

        // The result scales deal.itemWidth by the picture's height/width. A zero side falls back
        // to a square of deal.itemWidth and also avoids dividing by zero. For example, itemWidth
        // 300 with a 400x600 picture gives 300*600/400 = 450.
        if (itemWidth == 0 || itemHeight == 0) {
            return deal.itemWidth;
        } else {
            return deal.itemWidth * itemHeight / itemWidth;

        }


    }

    private static int mesureImageGridViewMain(Activity mContext) {

        // Subtracts 32 dip of spacing from the width, splits the rest over four and scales by
        // 300/270; if dip2px gave 64 on a 720 px screen, 656/4 = 164 and 164*300/270 = 182.
        return (ScreenUtil.WIDTH - ScreenUtil.dip2px(mContext, 8 * 4)) / 4 * 300 / 270;

    }
}
