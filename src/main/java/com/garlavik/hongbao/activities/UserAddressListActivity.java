/*
 * Lists the logged-in user's delivery addresses and opens screens to add or complete them.
 * onCreate reads isFromCenter and adds the title. getMainView then either sends a user without a
 * session to login, or builds an AddressInfo_3 model and an AutoLoadView that loads ADDRESS_LIST
 * with user_id and access_token. Tapping a row opens ReceiveAddressCompleteActivity with request
 * code 104. The add button opens ReceiveAddressActivity unless 20 rows are already loaded. A
 * RESULT_OK reloads the list when the screen came from the personal center and otherwise closes
 * it.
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
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.TitleViewForHB;

/**
 * 管理收货地址
 * 
 */
public class UserAddressListActivity extends SwipeBackActivity implements
        View.OnClickListener {

    private View mainView;

    private AutoLoadView mAutoLoadView;
    private TextView mBtnAdd;
    private AddressInfo_3 mMode;

    /**
     * Defaults to true when the intent lacks the extra. It stays false only if there is no intent
     * at all.
     */
    private boolean isFromCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_receive_address_list);
        getExtra();
        TitleViewForHB mTitleView = new TitleViewForHB(this);
        mTitleView.setTitle("管理收货地址", this.getResources().getColor(
                R.color.deep_gray), R.drawable.bg_title);
        ((ViewGroup) this.findViewById(R.id.user_address_title_lin))
                .addView(mTitleView);
        mTitleView.setLeftViewShow();
        mainView = this.findViewById(R.id.fl_user_receive_address_main);

        mBtnAdd = (TextView) this.findViewById(R.id.btn_user_address_add);
        mBtnAdd.setOnClickListener(this);

        getMainView();

    }

    private void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            isFromCenter = intent.getBooleanExtra("isFromCenter", true);
        }
    }

    @Override
    public int getViewKey() {
        return ViewKeys.Address;
    }

    /**
     * Passes the top-of-stack flag on to the AutoLoadView as well as storing it.
     */
    @Override
    public void setOnTop(boolean isOnTop) {
        this.isOnTop = isOnTop;
        mAutoLoadView.setOnTop(isOnTop);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Restarts loading from the first page. onActivityResult calls it after an add or edit returns
     * RESULT_OK.
     */
    public void updateList() {
        mAutoLoadView.reLoadFromStart();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void getMainView() {

        // Without a session, the login screen opens and this activity finishes before any model or
        // list view is built.
        if (!Session2.isLogin()) {
            UserLoginActivity.invoke(this);
            finish();
            return;
        }

        // The model and its row callback are created only once; later calls reuse them.
        if (mMode == null) {
            mMode = new AddressInfo_3(getViewKey());
            mMode.setAddressType(AddressInfo_3.USER_ADDRESS_INFO);

            mMode.setFaceCallBack(new FaceCommCallBack() {
                @Override
                public boolean callBack(Object[] t) {

                    // The tapped address arrives as t[0]. A null or empty array opens nothing but
                    // still returns true.
                    if (t != null && t.length > 0) {
                        AddressInfo_3 addressInfo = (AddressInfo_3) t[0];
                        ReceiveAddressCompleteActivity.invoke(
                                UserAddressListActivity.this,
                                104, addressInfo);
                    }

                    return true;
                }

            });
        }

        FaceHttpParamBuilder param = new FaceHttpParamBuilder();
        param.put("user_id", Session2.getLoginUser().getId());
        param.put("access_token", Session2.getLoginUser().getAccessToken());
        // Bundles the address-list URL, the shared model and the session parameters into the load
        // settings that the AutoLoadView uses.
        LoadCursorSetting mLoadCursorSetting = new LoadCursorSetting(
                3, 1, 20, false, false,
                false, Tao800API.getNetwork().ADDRESS_LIST, mMode, param);

        mLoadCursorSetting.isReLoadFromSartRemoveAll = true;

        mAutoLoadView = new AutoLoadView(
                2, this, mLoadCursorSetting, false,
                false);

        ((FrameLayout) mainView
                .findViewById(R.id.fl_user_receive_address_main))
                .addView(mAutoLoadView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_address_add:
                // The cap counts the rows loaded into the view: with 20 loaded, a toast appears
                // instead of the add screen.
                if (mAutoLoadView.getAllData().size() >= 20) {
                    Zhe800Util.showToast(this, "最多只能设置20个地址哦");
                } else {
                    ReceiveAddressActivity.invoke(this, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK leave the screen as it is. The request code is not checked,
        // so results for 104 and 0 are handled the same way.
        if (resultCode == Activity.RESULT_OK) {
            if (isFromCenter) {
                // 由个人中心跳转进来的
                updateList();
            } else {
                finish();
            }
        }
    }

    /**
     * Because no extra is sent, getExtra sets isFromCenter to true, so a successful add reloads
     * the list.
     */
    public static void invoke(Activity context) {

        context.startActivity(new Intent(context, UserAddressListActivity.class));
    }

    /**
     * @param isFromCenter 是否从个人中心跳转
     */
    public static void invoke(Activity activity, boolean isFromCenter) {
        Intent intent = new Intent(activity, UserAddressListActivity.class);
        intent.putExtra("isFromCenter", isFromCenter);
        activity.startActivity(intent);
    }
}
