/*
 * Builds, in code, a full-screen status layer and a top tip strip, both hidden at first, and
 * switches them with small integer codes. setErrKey turns an error key plus the list's item count
 * into one of those codes. setLoadStats shows the matching message through showStatus, which
 * decides whether the spinner and the retry button appear. The retry button only forwards to the
 * listener set by setOnLoadErrorListener; nothing is reloaded here. The status layer and the tip
 * are independent, so changing one never touches the other.
 */
package com.garlavik.hongbao.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;

/**
 * 加载状态提示：整屏的加载中/无网络/无数据/加载失败(可点击重试)，以及顶部"刷新成功"小提示。
 */
public class WarnView extends FrameLayout {

    public interface OnLoadErrorListener {
        void onAgainRefresh();
    }

    private LinearLayout mStatusLayout;
    private ProgressBar mProgressBar;
    private TextView mMessageTv;
    private Button mRetryBtn;
    private TextView mRefreshTipTv;
    private OnLoadErrorListener mOnLoadErrorListener;

    public WarnView(Context context) {
        super(context);
        initView();
    }

    public WarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Converts dp to whole pixels by rounding to the nearest value: 36 dp at density 2.75 gives
     * 99.0 + 0.5, which truncates to 99.
     */
    private int dip(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView() {
        Context context = getContext();

        // 整屏状态层：盖住下面的内容，并拦下点击
        mStatusLayout = new LinearLayout(context);
        mStatusLayout.setOrientation(LinearLayout.VERTICAL);
        mStatusLayout.setGravity(Gravity.CENTER);
        mStatusLayout.setBackgroundColor(Color.WHITE);
        mStatusLayout.setClickable(true);

        mProgressBar = new ProgressBar(context);
        mStatusLayout.addView(mProgressBar, new LinearLayout.LayoutParams(dip(36), dip(36)));

        mMessageTv = new TextView(context);
        mMessageTv.setTextColor(Color.parseColor("#666666"));
        mMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dip(12);
        mStatusLayout.addView(mMessageTv, messageParams);

        mRetryBtn = new Button(context);
        mRetryBtn.setText("重新加载");
        mRetryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing, so callers may attach one after
                // the view is shown.
                if (mOnLoadErrorListener != null) {
                    mOnLoadErrorListener.onAgainRefresh();
                }
            }
        });
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = dip(16);
        mStatusLayout.addView(mRetryBtn, retryParams);

        // The status layer is added before the tip, so the tip is drawn above it. The tip's TOP
        // gravity pins its 32 dp strip to the upper edge.
        addView(mStatusLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 顶部刷新成功提示，不挡内容
        mRefreshTipTv = new TextView(context);
        mRefreshTipTv.setText("刷新成功");
        mRefreshTipTv.setTextColor(Color.WHITE);
        mRefreshTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRefreshTipTv.setGravity(Gravity.CENTER);
        mRefreshTipTv.setBackgroundColor(Color.parseColor("#99000000"));
        addView(mRefreshTipTv, new LayoutParams(LayoutParams.MATCH_PARENT, dip(32), Gravity.TOP));

        // Both start GONE, so a new WarnView shows nothing until setLoadStats is called.
        mStatusLayout.setVisibility(View.GONE);
        mRefreshTipTv.setVisibility(View.GONE);
    }

    public void setOnLoadErrorListener(OnLoadErrorListener listener) {
        mOnLoadErrorListener = listener;
    }

    /**
     * 0 隐藏，1 加载中，2 无网络，4 无数据，7 加载失败，11 显示刷新成功提示，12 隐藏该提示。
     */
    public void setLoadStats(int stats) {
        // Codes not listed, such as 3, fall into default and change nothing. Code 0 hides only the
        // status layer; the refresh tip keeps its state until code 12 arrives.
        switch (stats) {
            case 0:
                mStatusLayout.setVisibility(View.GONE);
                break;
            case 1:
                showStatus(true, "正在加载...", false);
                break;
            case 2:
                showStatus(false, "当前处于无网络状态，请检查设置", true);
                break;
            case 4:
                showStatus(false, "暂无数据", false);
                break;
            case 7:
                showStatus(false, "加载失败，请稍后重试", true);
                break;
            case 11:
                mRefreshTipTv.setVisibility(View.VISIBLE);
                break;
            case 12:
                mRefreshTipTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 列表里已有数据时不遮挡它；空列表时按错误码显示无网络、无数据或加载失败。
     */
    public void setErrKey(int errKey, int itemCount) {
        // Any item count above zero wins over the error key: with 5 items and ERR_no_net, the
        // layer is hidden instead of turning into the no-network page.
        if (itemCount > 0) {
            setLoadStats(0);
            return;
        }
        switch (errKey) {
            case FaceCallBack.ERR_no_net:
                setLoadStats(2);
                break;
            case FaceCallBack.ERR_loaded_all:
                setLoadStats(4);
                break;
            // Every other key, including ones this switch does not name, ends on the retryable
            // failure page (code 7).
            default:
                setLoadStats(7);
                break;
        }
    }

    /**
     * All three children are set before the layer is made visible. Switching from loading
     * (spinner, no button) to failure (button, no spinner) therefore never leaves a stale child
     * showing.
     */
    private void showStatus(boolean loading, String message, boolean canRetry) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mMessageTv.setText(message);
        mRetryBtn.setVisibility(canRetry ? View.VISIBLE : View.GONE);
        mStatusLayout.setVisibility(View.VISIBLE);
    }
}
