/*
 * Shows three buttons for sharing a link, with title, text and thumbnail, through WXAgent. Callers
 * use commonShare or its goods and shop wrappers, which store the share fields and show the
 * dialog. A tap dismisses the dialog and checks WXAgent.isSupport. share then copies the fields
 * and runs the download and the send on a new thread, posting only a failure toast back to the
 * main thread.
 */
package com.garlavik.hongbao.thirdparty;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.beans.Shop;
import com.garlavik.hongbao.commDomain.Goods_4;
import com.garlavik.hongbao.thirdparty.weixin.WXAgent;
import com.garlavik.hongbao.util.Zhe800Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 分享对话框：把应用、商品或店铺分享给微信好友或朋友圈。
 * 打开时记下分享类型（"share_type"，3 为摇到红包后的分享）；微信回来说分享成功时，
 * WXEntryActivity 发出分享成功广播。
 */
public class HbShareDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private Button mFriendBtn;
    private Button mTimelineBtn;
    private Button mCancelBtn;

    /**
     * Set by the latest commonShare call and read only when a button is tapped, so the dialog
     * shares whatever was set most recently.
     */
    private String mTitle;
    private String mUrl;
    private String mPicUrl;
    private String mContent;

    public HbShareDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setTitle("分享到");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        mFriendBtn = addButton(layout, "微信好友");
        mTimelineBtn = addButton(layout, "微信朋友圈");
        mCancelBtn = addButton(layout, "取消");
        setContentView(layout);
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * 分享一个链接，链接后加上邀请码 mId
     */
    public void commonShare(String title, String url, String picUrl, String content, int shareType) {
        mTitle = title;
        mUrl = Zhe800Util.shareConcatMid(url);
        mPicUrl = picUrl;
        mContent = content;
        // Stored before show(), so the value is already in preferences when a share result comes
        // back; the goods and shop shares below pass 0.
        PreferencesUtils.putInteger("share_type", shareType);
        show();
    }

    public void dealShare(Goods_4 deal) {
        // Each field falls back on its own: an empty share_url uses the wap URL, and an empty
        // imageShare uses the deal's main image.
        String url = StringUtil.isEmpty(deal.share_url) ? deal.getWapUrl() : deal.share_url;
        String picUrl = StringUtil.isEmpty(deal.imageShare) ? deal.deal_image : deal.imageShare;
        commonShare(mActivity.getString(R.string.app_name), url, picUrl, deal.title, 0);
    }

    public void shopShare(Shop shop) {
        commonShare(mActivity.getString(R.string.app_name), shop.mShopUrl, shop.mShopImgUrl, shop.mShopName, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog on every button, including when the checks below stop
        // the share.
        dismiss();
        if (v == mCancelBtn) {
            return;
        }
        if (!WXAgent.isSupport()) {
            Zhe800Util.showToast(mActivity, "请先安装微信");
            return;
        }
        // The timeline button shares to the timeline; the friend button sends to a chat.
        share(v == mTimelineBtn);
    }

    // 下载缩略图和发送都在后台线程；交不给微信时回到主线程提示
    private void share(final boolean toTimeline) {
        // Copied into final locals so the worker thread can read them and keeps the values from
        // tap time, even if commonShare runs again meanwhile.
        final String title = mTitle;
        final String url = mUrl;
        final String picUrl = mPicUrl;
        final String content = mContent;
        // A toast must be shown from the UI thread, so the failure message is posted through a
        // main-looper Handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thumbnail is downloaded on this worker thread because Android blocks network
                // access on the main thread.
                if (!WXAgent.sendMsgToWx(title, loadThumb(picUrl), content, url, toTimeline)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Zhe800Util.showToast(mActivity, "分享失败");
                        }
                    });
                }
            }
        }).start();
    }

    // 下载分享图并缩成小图；下载失败时不带图
    private static Bitmap loadThumb(String picUrl) {
        if (StringUtil.isEmpty(picUrl)) {
            return null;
        }
        try {
            InputStream in = new URL(picUrl).openStream();
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data that is not an image, which is treated like a
            // failed download: the share goes without a picture.
            if (bmp == null) {
                return null;
            }
            // Scaled to 150 x 150 whatever the aspect ratio; createScaledBitmap may return the
            // source itself when it already has that size, so the source is recycled only when a
            // new bitmap was made.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            if (thumb != bmp) {
                bmp.recycle();
            }
            return thumb;
        } catch (IOException e) {
            LogUtil.w(e);
            return null;
        }
    }
}
