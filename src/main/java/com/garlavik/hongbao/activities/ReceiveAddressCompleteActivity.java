/*
 * Shows one saved delivery address and lets the user set it as the default or delete it. onCreate
 * builds the title bar, the confirm dialog and the progress dialog, then reads the "address" extra
 * and fills the text views; with no extra the screen closes at once. The set-default and delete
 * actions both post the user id, access token and address id, and on success return RESULT_OK and
 * finish. The address held in mReceiveAddressInfo is shared by the edit button, both requests and
 * onActivityResult.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.IntegralResultDialog;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成收货地址界面
 */
public class ReceiveAddressCompleteActivity extends SwipeBackActivity implements View.OnClickListener {
    /** 接收地址信息 * */
    private AddressInfo_3 mReceiveAddressInfo;
    /** 收件人 * */
    private TextView tv_receiveman;
    /** 地址 * */
    private TextView tv_address;
    /** 手机号码 **/
    private TextView tv_mobilephone;
    /** 邮编 **/
    private TextView tv_postcode;
    /** 地区 **/
    private TextView mAreaTv;
    private boolean isEmpty;

    /** 设置为默认按钮 * */
    private TextView mSetDefaultBtn;

    /** 删除按钮 **/
    private Button mDeleteBtn;

    /**
     * Confirm dialog for deletion; it is created once in onCreate and its listener is replaced
     * each time the delete button is pressed.
     */
    IntegralResultDialog mIntegralResultDialog;

    /** 是否修改地址成功 * */
    private boolean mIsEditAddressSuccess;

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_address_complete);
        TitleViewForHB mTitleView = new TitleViewForHB(this);
        mTitleView.setTitle("管理地址", getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
        ((ViewGroup) findViewById(R.id.ly_receive_address_complete_title_lin)).addView(mTitleView);
        mTitleView.setLeftViewShow();
        // The right-side title action opens the edit form for the address shown here, passing 1
        // and the current mReceiveAddressInfo.
        mTitleView.setRightViewShow("修改", getResources().getColor(R.color.deep_gray), -1, getResources()
                .getDimension(R.dimen.titile_bar_right_text_size), new Runnable() {

            @Override
            public void run() {
                ReceiveAddressActivity.invoke(ReceiveAddressCompleteActivity.this, 1, mReceiveAddressInfo);
            }
        });

        mIntegralResultDialog = new IntegralResultDialog(this);
        tv_receiveman = (TextView) findViewById(R.id.tv_receivemanvalue);
        tv_address = (TextView) findViewById(R.id.tv_addressvalue);
        tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephonenumvalue);
        tv_postcode = (TextView) findViewById(R.id.tv_postcode);
        mAreaTv = (TextView) findViewById(R.id.tv_area);
        mSetDefaultBtn = (TextView) findViewById(R.id.btn_set_default);
        mDeleteBtn = (Button) findViewById(R.id.btn_delete);
        // Must exist before either request runs, because both show it before posting and dismiss
        // it in their callback.
        mProgressDialog = new ProgressDialog(this);
        mSetDefaultBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        // Runs last so that every text view is already found when initView fills them.
        getAddressData(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 6 is handled; it stores the returned address
        // and closes this screen with RESULT_OK so the caller can refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            mReceiveAddressInfo = (AddressInfo_3) data.getSerializableExtra("address");
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_set_default:
            setDefaultAddress();
            break;

        case R.id.btn_delete:
            mIntegralResultDialog.setDialogText("提示", "确定要删除该地址吗？删除后将不可恢复", "", "取消", "确定");
            // The delete request is sent only from onNegativeClick; onPositiveClick just closes
            // the dialog.
            mIntegralResultDialog.setOnPositiveListener(new IntegralResultDialog.OnDialogClick() {

                @Override
                public void onPositiveClick() {
                    mIntegralResultDialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    mIntegralResultDialog.dismiss();
                    deleteAddress();
                }
            });
            mIntegralResultDialog.show();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default back handling still runs afterwards, so the screen closes either way and
        // only the result code differs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsEditAddressSuccess) {
            setResult(Activity.RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    ProgressDialog mProgressDialog;

    /**
     * 获得地址
     */
    private void getAddressData(Intent intent) {
        mReceiveAddressInfo = (AddressInfo_3) intent.getSerializableExtra("address");
        // Without an address there is nothing to show and both requests would read a null id, so
        // the screen closes before initView.
        if (mReceiveAddressInfo == null) {
            finish();
            return;
        }
        initView(mReceiveAddressInfo);
    }

    private void setDefaultAddress() {
        // With no network a toast is shown and no request or progress dialog starts.
        if (!SuNetEvn.getInstance().isHasNet()) {
            Zhe800Util.showToast(this, "当前处于无网络状态，请检查设置");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            // Session2.getLoginUser() is called here with no login check, so a logged-in user is
            // assumed.
            map.put("user_id", Session2.getLoginUser().getId());
            map.put("access_token", Session2.getLoginUser().getAccessToken());
            map.put("id", mReceiveAddressInfo.id);
            HttpRequester httpRequester = new HttpRequester();
            httpRequester.setParams(map);
            mProgressDialog.setMessage("正在设置默认地址");
            mProgressDialog.show();
            NetworkService.getInstance().post(Tao800API.getNetwork().DEFAULT_ADDRESS,
                    new NetworkService.ICallback() {

                        @Override
                        public void onResponse(int httpStatus, String data) {
                            // The dialog is dismissed first so it closes on every response,
                            // including errors.
                            mProgressDialog.dismiss();
                            // A non-200 status or an empty body is ignored silently; only a parsed
                            // body shows a toast.
                            if (httpStatus == 200 && !TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject object = new JSONObject(data);
                                    // optInt yields 0 when "ret" is missing, so a JSON object
                                    // without "ret" also counts as success.
                                    if (object.optInt("ret") == 0) {
                                        Zhe800Util.showToast(ReceiveAddressCompleteActivity.this, "操作成功");
                                        setResult(Activity.RESULT_OK);
                                        // Finishing with RESULT_OK tells the caller the default
                                        // address changed.
                                        finish();
                                    } else {
                                        Zhe800Util.showToast(ReceiveAddressCompleteActivity.this, "操作失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, httpRequester);
        }
    }

    private void deleteAddress() {
        // Called only from the confirm dialog callback, after the user has confirmed.
        if (!SuNetEvn.getInstance().isHasNet()) {
            Zhe800Util.showToast(this, "当前处于无网络状态，请检查设置");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("user_id", Session2.getLoginUser().getId());
            map.put("access_token", Session2.getLoginUser().getAccessToken());
            map.put("id", mReceiveAddressInfo.id);
            HttpRequester httpRequester = new HttpRequester();
            httpRequester.setParams(map);
            mProgressDialog.setMessage("正在删除");
            mProgressDialog.show();
            NetworkService.getInstance().post(Tao800API.getNetwork().DELETE_ADDRESS,
                    new NetworkService.ICallback() {

                        @Override
                        public void onResponse(int httpStatus, String data) {
                            mProgressDialog.dismiss();
                            // Same handling as setDefaultAddress: dialog closed first, non-200 or
                            // empty body ignored, JSON errors only printed.
                            if (httpStatus == 200 && !TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject object = new JSONObject(data);
                                    if (object.optInt("ret") == 0) {
                                        Zhe800Util.showToast(ReceiveAddressCompleteActivity.this, "操作成功");
                                        setResult(Activity.RESULT_OK);
                                        // The address no longer exists, so the screen closes and
                                        // RESULT_OK lets the caller reload its list.
                                        finish();
                                    } else {
                                        Zhe800Util.showToast(ReceiveAddressCompleteActivity.this, "操作失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, httpRequester);
        }
    }

    /**
     * 界面构造
     */

    private void initView(AddressInfo_3 receiveAddressInfo) {
        // A default address hides the whole set-default row, since setting it again would change
        // nothing.
        if (receiveAddressInfo.isDefault == 1) {
            findViewById(R.id.ly_set_default).setVisibility(View.GONE);
        }
        tv_receiveman.setText(receiveAddressInfo.receiverName);
        tv_address.setText(receiveAddressInfo.address);
        tv_mobilephone.setText(receiveAddressInfo.mobile);
        tv_postcode.setText(receiveAddressInfo.postCode);
        // Joins the area names with no separator, and a city or county whose id is "-1" is left
        // out; for example province "A", cityId "-1", countyId "7" with county "C" gives "AC". A
        // null name would appear as the text "null".
        String areaStr = "";
        areaStr += receiveAddressInfo.provinceName;
        if (!"-1".equals(receiveAddressInfo.cityId)) {
            areaStr += receiveAddressInfo.cityName;
        }
        if (!"-1".equals(receiveAddressInfo.countyId)) {
            areaStr += receiveAddressInfo.countyName;
        }
        mAreaTv.setText(areaStr);
    }

    /**
     * Starts without an "address" extra, so getAddressData closes the new screen straight away.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, ReceiveAddressCompleteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The address travels as a Serializable extra under "address", the key getAddressData reads.
     */
    public static void invoke(Activity activity, int requestCode, AddressInfo_3 addressInfo) {
        Intent intent = new Intent(activity, ReceiveAddressCompleteActivity.class);
        intent.putExtra("address", addressInfo);
        activity.startActivityForResult(intent, requestCode);
    }
}
