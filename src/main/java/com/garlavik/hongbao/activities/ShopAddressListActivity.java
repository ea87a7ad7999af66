/*
 * Lets the user pick a delivery address when placing an order and returns it to the caller.
 * onCreate builds the title bar, reads an optional "address_id" to mark the selected entry, and
 * getMainView builds a paged AutoLoadView that loads the address list with the user id and access
 * token. When an item is picked, the AddressInfo_3 callback hands it to callBackWithData, which
 * returns it as the "address" extra with RESULT_OK. onResume reloads the list from the start so
 * edits made on the manage or add screens show up.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCommCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.progressViewImp.AutoLoadView;
import com.garlavik.framework.dataFaceLoadView.faceUI.views.ViewKeys;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.TitleViewForHB;

public class ShopAddressListActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView mBtnAdd;
    /**
     * Id of the address already chosen by the caller, or null when started without one; passed to
     * mMode as the selected id.
     */
    private String mId;

    /**
     * Prototype model given to the loader; it carries the address type, the selected id and the
     * pick callback, and is created only once.
     */
    private AddressInfo_3 mMode;

    private View mainView;
    /**
     * Created in getMainView; updateList and the add button both rely on it existing.
     */
    private AutoLoadView mAutoLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_shop_receive_address_list);

        TitleViewForHB mTitleView = new TitleViewForHB(this);
        mTitleView.setTitle("选择收货地址", getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
        ((ViewGroup) findViewById(R.id.shop_address_manage_title_lin)).addView(mTitleView);
        mTitleView.setLeftViewShow();
        mTitleView.setRightViewShow("管理", getResources().getColor(R.color.deep_gray), -1, getResources()
                .getDimension(R.dimen.titile_bar_right_text_size), new Runnable() {

            @Override
            public void run() {
                // Opens the full address manager; the list refreshes through onResume when the
                // user comes back.
                UserAddressListActivity.invoke(ShopAddressListActivity.this, false);
            }
        });

        mainView = findViewById(R.id.fl_shop_receive_address_main);
        mBtnAdd = (TextView) findViewById(R.id.btn_user_address_add);
        mBtnAdd.setOnClickListener(this);

        mId = getIntent().getStringExtra("address_id");
        getMainView();
    }

    @Override
    public int getViewKey() {
        return ViewKeys.Address;
    }

    @Override
    public void setOnTop(boolean isTop) {
        isOnTop = isTop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, including the first resume after onCreate.
        updateList();
    }

    public void updateList() {
        mAutoLoadView.reLoadFromStart();
    }

    private void getMainView() {
        // A logged-out user is sent to login and this screen closes before any view or request is
        // built, because the request needs the login user's id and token.
        if (!Session2.isLogin()) {
            UserLoginActivity.invoke(this);
            finish();
            return;
        }
        if (mMode == null) {
            mMode = new AddressInfo_3(getViewKey());
            mMode.setAddressType(AddressInfo_3.SHOP_ADDRESS_INFO);
            mMode.setAddressSelectId(mId);
            mMode.setFaceCallBack(new FaceCommCallBack() {
                @Override
                public boolean callBack(Object[] obj) {
                    try {
                        // The first element of the callback array is taken as the chosen address;
                        // an empty or null array is ignored, and a failed cast is only logged.
                        if (obj != null && obj.length > 0) {
                            AddressInfo_3 addressInfo = (AddressInfo_3) obj[0];
                            callBackWithData(addressInfo);
                        }

                    } catch (Exception e) {
                        LogUtil.w(e);
                    }
                    // Returns true whether or not an address was delivered.
                    return true;
                }
            });
        }
        FaceHttpParamBuilder param = new FaceHttpParamBuilder();
        param.put("user_id", Session2.getLoginUser().getId());
        param.put("access_token", Session2.getLoginUser().getAccessToken());
        LoadCursorSetting mLoadCursorSetting = new LoadCursorSetting(3,
                1, 20, false, false, false, Tao800API.getNetwork().ADDRESS_LIST, mMode,
                param);
        // Set before the AutoLoadView is built, which receives this setting.
        mLoadCursorSetting.isReLoadFromSartRemoveAll = true;

        mAutoLoadView = new AutoLoadView(2, this, mLoadCursorSetting, false,
                false);

        ((FrameLayout) mainView.findViewById(R.id.fl_shop_receive_address_main))
                .addView(mAutoLoadView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_user_address_add:
            // 判断是否能够再添加地址
            if (mAutoLoadView.getAllData().size() >= 20) {
                Zhe800Util.showToast(this, "最多只能设置20个地址哦");
            } else {
                ReceiveAddressActivity.invoke(this, 0);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void callBackWithData(AddressInfo_3 addressInfo) {
        Intent intent = new Intent();
        intent.putExtra("address", addressInfo);
        // The picked address goes back under "address", and finish returns it at once.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Passes the chosen address id so the list can mark it; the caller gets the picked address in
     * onActivityResult for requestCode.
     */
    public static void invoke(Activity activity, String id, int requestCode) {
        Intent intent = new Intent(activity, ShopAddressListActivity.class);
        intent.putExtra("address_id", id);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void invoke(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShopAddressListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
