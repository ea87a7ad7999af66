/*
 * Shows the about screen: adds a title bar, displays the app version and sends a tap on the
 * feedback text to the feedback screen. onCreate sets the layout before initView looks up views in
 * it.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.views.TitleViewForHB;

/**
 * 关于Activity，所有信息内容显示区域
 */
public class OptionsActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView mAppVersionTv;    //app的版本信息标示
    private TextView mToFeedBackTv;    // 反馈内容的TextView

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only the feedback text uses this listener, so any click opens feedback and closes this
        // screen.
        FeedBackActivity.invoke(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_about);
        initView();
    }

    /**
     * 进行关于 一些 View的初始化、
     */
    private void initView() {
        TitleViewForHB mTitleView = new TitleViewForHB(this);
        mTitleView.setTitle(true, getString(R.string.about_us),
                getResources().getColor(R.color.deep_gray), "", "", R.drawable.bg_title);
        ((LinearLayout) findViewById(R.id.title_lin)).addView(mTitleView);

        mToFeedBackTv = (TextView) findViewById(R.id.tv_feedback);          // 点击 进入问题反馈界面
        mToFeedBackTv.setOnClickListener(this);

        mAppVersionTv = (TextView) findViewById(R.id.tv_app_version);
        // Shows the application's version name after the prefix "Android V".
        mAppVersionTv.setText("Android V" + Tao800Application.getInstance().getVersionName());
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, OptionsActivity.class);
        activity.startActivity(intent);
    }

}
