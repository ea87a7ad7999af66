/*
 * Shows the user's red-packet total and list, both fetched by one GET request. onCreate finds the
 * views, hooks the WarnView retry to rerun initWarmView and initData, attaches the adapter, then
 * sends the request. The response callback clears the warn state, fills the total and the list
 * from the JSON, and falls back to a no-network or error state. The top panel stays invisible
 * until a total arrives. A title button opens the winning-record screen.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.dataFaceLoadView.faceEcxeption.ChangeToOtherActivityException;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.CookieTable;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.adapters.UserHongBaoListAdapter;
import com.garlavik.hongbao.beans.HongBao;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.parser.ModelParser;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.TitleViewForHB;
import com.garlavik.hongbao.views.WarnView;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class UserHongBaoActivity extends SwipeBackActivity {


    private TextView mHongBaoValuesTv;
    private ListView mList;
    private UserHongBaoListAdapter mAdapter;
    private WarnView mWarmView;
    /**
     * Starts invisible in initView. It is shown only when a response includes totalprice, and
     * hidden again after a failed request.
     */
    private RelativeLayout mLayoutTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) throws ChangeToOtherActivityException {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_hongbao);
        initView();
        registerListener();
        initAdapter();
        initData();
    }

    /**
     * Retry resets the warn view to loading, or to no network, before requesting again.
     */
    private void registerListener() {
        mWarmView.setOnLoadErrorListener(new WarnView.OnLoadErrorListener() {
            @Override
            public void onAgainRefresh() {
                initWarmView();
                initData();
            }
        });
    }


    private void initView() {
        TitleViewForHB title = new TitleViewForHB(this);
        title.setTitle(true, "我的红包", getResources().getColor(R.color.deep_gray), "", "", R.drawable.bg_title);
        title.setRightViewShow("中奖纪录", new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(UserHongBaoActivity.this, UserWinningRecordActivity.class));
            }
        });
        ((LinearLayout) findViewById(R.id.title_lin)).addView(title);

        mHongBaoValuesTv = (TextView) findViewById(R.id.tv_hongbao_values);
        mList = (ListView) findViewById(R.id.list_hongbaos);
        mWarmView = (WarnView) findViewById(R.id.warm_view);
        mLayoutTop = (RelativeLayout) findViewById(R.id.rlayout_hongbao_top);
        mLayoutTop.setVisibility(View.INVISIBLE);
        initWarmView();
    }


    /**
     * Starts at state 1 and switches to 2 when NetworkService reports no net mode. initData still
     * runs afterwards, so the request is sent even when offline.
     */
    private void initWarmView() {
        // 1：加载中，2：无网络
        mWarmView.setLoadStats(1);
        if (Zhe800Util.isNull(NetworkService.getNetMode())) {
            mWarmView.setLoadStats(2);
        }
    }


    private void initAdapter() {
        mAdapter = new UserHongBaoListAdapter(this);
        // The adapter is attached before initData so the response callback has a list to fill.
        mList.setAdapter(mAdapter);
    }

    /**
     * 请求红包总额及明细
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void initData() {
        HttpRequester request = new HttpRequester();
        // Sends the cookie stored for FaceHttpParamBuilder.DOMAIN. Apart from it, the request
        // carries only the device id, the platform and showlist=1.
        request.setCookie(CookieTable.getInstance().getCookieByDomain(FaceHttpParamBuilder.DOMAIN));

        ParamBuilder params = new ParamBuilder();
        params.append("deviceid", DeviceInfo.getDeviceId());
        params.append("platform", "android");
        params.append("showlist", "1");
        // The three parameters are joined onto USER_TOTLE_PRICE_URL to build the GET URL.
        String reqURL = Tao800API.parseGetUrl(params.getParamList(), Tao800API.getNetwork().USER_TOTLE_PRICE_URL);
        NetworkService.getInstance().get(reqURL, new NetworkService.ICallback() {
            @Override
            public void onResponse(int state, String response) {
                // Every response sets state 0 before parsing, so a later error branch overrides
                // it.
                mWarmView.setLoadStats(0);
                if (state == HttpURLConnection.HTTP_OK && !StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("totalprice")) {
                            // optInt drops any fraction, so a totalprice of 12.5 is shown as ￥12.
                            mHongBaoValuesTv.setText("￥" + jsonObject.optInt("totalprice"));
                            mLayoutTop.setVisibility(View.VISIBLE);
                        }
                        if (jsonObject.has("redlist")) {
                            List<HongBao> listData = (List) ModelParser.parseAsJSONArray(jsonObject.optString("redlist"), ModelParser.TYPE_HONG_BAO);
                            // An empty or missing list leaves the adapter untouched, so rows from
                            // an earlier load remain after a retry.
                            if (!Zhe800Util.isEmpty(listData)) {
                                mAdapter.setList(listData);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        // A body that fails to parse shows state 7, as a failed request does.
                        LogUtil.w(e);
                        mWarmView.setLoadStats(7);
                    }
                } else {
                    // A non-200 status or an empty body hides the total, then shows 2 when there
                    // is no network mode and 7 otherwise.
                    mLayoutTop.setVisibility(View.INVISIBLE);
                    if (Zhe800Util.isNull(NetworkService.getNetMode())) {
                        mWarmView.setLoadStats(2);
                    } else {
                        mWarmView.setLoadStats(7);
                    }
                }
            }
        }, request);
    }

    @Override
    public int getViewKey() {
        return 0;
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, UserHongBaoActivity.class);
        activity.startActivity(intent);
    }

}
