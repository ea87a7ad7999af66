/*
 * Lets the user create or edit a delivery address and returns the saved address to the caller as
 * the activity result. It fills the form from an address passed in the intent and offers a
 * province, city and district picker built from three stacked lists. It then checks the form and
 * posts it to the add or edit endpoint. Area state lives in three field groups: in-progress picks
 * made in the panel, committed values that go into the posted address, and a snapshot taken when
 * the panel opens so Back can restore it. onCreate builds the adapters before initPage writes
 * selected ids into them.
 */
package com.garlavik.hongbao.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.adapters.AreaSelectAdapter;
import com.garlavik.hongbao.beans.ReceiveAddress;
import com.garlavik.hongbao.beans.ReceiveAddressTable;
import com.garlavik.hongbao.commDomain.AddressInfo_3;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.Zhe800Util;
import com.garlavik.hongbao.views.CustomDialog;
import com.garlavik.hongbao.views.TitleViewForHB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the area row and its own item listener for all three
 * area lists.
 */
public class ReceiveAddressActivity extends SwipeBackActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Values of the "style" extra. Only STYLE_NEW posts to the add endpoint; STYLE_UPDATE and
     * STYLE_FIX_ADDRESS both post to the edit endpoint and send the record id.
     */
    public final static int STYLE_NEW = 0;
    public final static int STYLE_UPDATE = 1;
    public final static int STYLE_FIX_ADDRESS = 2;
    /**
     * Read once in onCreate and -1 when the extra is absent; every check except the URL switch
     * tests only for STYLE_NEW, so any other value is handled as an edit.
     */
    private int style;

    /**
     * Level at which a pick ended, passed to updateCurrentAddressValue to decide which deeper
     * levels are cleared.
     */
    private final static int PROVICE_TYPE = 0;
    private final static int CITY_TYPE = 1;
    private final static int COUNTRY_TYPE = 2;
    /**
     * Committed city or county id meaning nothing was chosen at that level; getRequester then
     * sends "-1" with a one-space name.
     */
    private final static String AREA_DEFAULT_CODE = "-1";

    /**
     * Address supplied by the caller, null when invoke was called without one; fixAddressName
     * rewrites its names in place, and edit modes read id, userId and isDefault from it.
     */
    private AddressInfo_3 receiveAddressInfo;

    /**
     * Committed selection copied into the posted address by getReceiveAddressInfo; with no passed
     * address the ids stay "-1" and the names null until a pick finishes.
     */
    private String mCurProviceName;
    private String mCurCityName;
    private String mCurCountryName;
    private String mCurProviceId = AREA_DEFAULT_CODE;
    private String mCurCityId = AREA_DEFAULT_CODE;
    private String mCurCountryId = AREA_DEFAULT_CODE;

    /**
     * Snapshot of the committed selection, written by saveOldValue when the panel opens and copied
     * back by onKeyDown on Back.
     */
    private String mOldProviceName;
    private String mOldCityName;
    private String mOldCountryName;
    private String mOldProviceId;
    private String mOldCityId;
    private String mOldCountryId;

    /**
     * City and district lists are replaced whenever a parent is picked; onItemClick indexes them
     * by the clicked position, so each must be the list its adapter is showing.
     */
    private List<ReceiveAddress> receiveProvinceList;
    private List<ReceiveAddress> receiveCityList;
    private List<ReceiveAddress> receiveDistrictList;

    private EditText et_ReceiveMan;
    private EditText et_ReceiveAddress;
    private EditText et_MobilePhoneNum;
    private EditText et_PostCode;

    private AreaSelectAdapter mProvinceListAdapter;
    private AreaSelectAdapter mCityListAdapter;
    private AreaSelectAdapter mAreaListAdapter;

    List<String> provinceNameList;

    /**
     * mAreaRlayout is the panel container, and its visibility is what onKeyDown tests to decide
     * whether Back closes the panel or the screen.
     */
    private LinearLayout mAreaSelectLayout;
    private RelativeLayout mAreaRlayout;
    private TextView mAreaTv;

    /**
     * Each level has a list and a wrapping layout; onItemClick hides a level's layout as soon as a
     * row in it is picked.
     */
    private ListView mProvinceLv;
    private LinearLayout mProvinceLayout;

    private ListView mCityLv;
    private LinearLayout mCityLayout;

    private ListView mAreaLv;
    private LinearLayout mAreaLayout;

    /**
     * In-progress picks made while the area panel is open. They become the saved selection only
     * through updateCurrentAddressValue. getNoticeInfo checks the committed province, not
     * mProvinceName, to decide whether a region was chosen.
     */
    private String mProvinceId;
    private String mCityId;
    private String mCountryId;
    private String mProvinceName;
    private String mCityName;
    private String mCountryName;

    @Override
    public int getViewKey() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_address);
        Intent intent = getIntent();
        // Defaults to -1 when the caller set no style, which gets the edit title below.
        style = intent.getIntExtra("style", -1);

        TitleViewForHB mTitleView = new TitleViewForHB(this);
        if (style == STYLE_NEW) {
            mTitleView.setTitle("添加新地址",
                    getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
        } else {
            mTitleView.setTitle("修改地址",
                    getResources().getColor(R.color.deep_gray), R.drawable.bg_title);
        }
        ((ViewGroup) findViewById(R.id.ly_receive_address_title_lin))
                .addView(mTitleView);
        mTitleView.setLeftViewShow();
        // The save text on the right of the title bar is the only trigger for validating and
        // posting the form.
        mTitleView.setRightViewShow("保存", getResources()
                        .getColor(R.color.deep_gray), -1, getResources()
                        .getDimension(R.dimen.titile_bar_right_text_size),
                new Runnable() {
                    @Override
                    public void run() {
                        saveUpdateAddress();
                    }
                });

        // May be null; every later use in onCreate checks for that.
        receiveAddressInfo = (AddressInfo_3) intent.getSerializableExtra("receiveAddressInfo");
        // Runs before initPage and initCurrentAddressValue so both the shown area text and the
        // committed names use the rewritten province name.
        fixAddressName();

        // initAdapters calls init on the table and loads the province list again, replacing the
        // value set here.
        receiveProvinceList = ReceiveAddressTable.getInstance()
                .getAllProvinces();
        provinceNameList = ReceiveAddressTable.getInstance().getAdressNameList(
                receiveProvinceList);

        mAreaSelectLayout = (LinearLayout) findViewById(R.id.llayout_area_select);
        mAreaRlayout = (RelativeLayout) findViewById(R.id.rlayout_area);
        mAreaTv = (TextView) findViewById(R.id.tv_area);

        mProvinceLayout = (LinearLayout) findViewById(R.id.llayout_province);
        mCityLayout = (LinearLayout) findViewById(R.id.llayout_city);
        mAreaLayout = (LinearLayout) findViewById(R.id.llayout_area);

        mProvinceLv = (ListView) findViewById(R.id.lv_province);
        mCityLv = (ListView) findViewById(R.id.lv_city);
        mAreaLv = (ListView) findViewById(R.id.lv_area);

        et_ReceiveMan = (EditText) findViewById(R.id.ed_receiveman);
        et_ReceiveAddress = (EditText) findViewById(R.id.ed_detailaddress);
        et_MobilePhoneNum = (EditText) findViewById(R.id.ed_mobilephonenum);
        et_PostCode = (EditText) findViewById(R.id.ed_postcode);

        // Order matters: initPage calls setAddressId on the adapters built here, and
        // initCurrentAddressValue runs last to commit the passed address.
        initAdapters();
        initPage(receiveAddressInfo);
        registerListener();
        initCurrentAddressValue();
    }

    private void registerListener() {
        mAreaSelectLayout.setOnClickListener(this);

        // One listener serves all three lists; onItemClick tells them apart by comparing the
        // parent with each list view.
        mProvinceLv.setOnItemClickListener(this);
        mCityLv.setOnItemClickListener(this);
        mAreaLv.setOnItemClickListener(this);
    }

    private void initAdapters() {
        ReceiveAddressTable.getInstance().init();

        mProvinceLayout.setVisibility(View.VISIBLE);
        receiveProvinceList = ReceiveAddressTable.getInstance()
                .getAllProvinces();

        // The city and area adapters start with no list and receive one only when their parent
        // level is picked.
        mProvinceListAdapter = new AreaSelectAdapter(this);
        mCityListAdapter = new AreaSelectAdapter(this);
        mAreaListAdapter = new AreaSelectAdapter(this);
        mProvinceListAdapter.setList(receiveProvinceList);
        mProvinceLv.setAdapter(mProvinceListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llayout_area_select:
                // The snapshot is taken before any pick, so Back can return to the selection that
                // was committed when the panel opened; picking always restarts at the province
                // level.
                saveOldValue();
                mProvinceLayout.setVisibility(View.VISIBLE);
                mAreaRlayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 保存地址
     */
    private void saveUpdateAddress() {
        // Takes the area from the committed fields, not the in-progress picks, and passes the
        // current style on for validation and posting.
        AddressInfo_3 info = getReceiveAddressInfo();
        setDialogShow(info, style);
    }

    private void fixAddressName() {
        // A province name containing one of the four municipality names is replaced by its full
        // form, so "北京" or "北京 " becomes "北京市"; other names are left unchanged.
        if (receiveAddressInfo != null && receiveAddressInfo.provinceName != null) {
            if (receiveAddressInfo.provinceName.contains("北京")) {
                receiveAddressInfo.provinceName = "北京市";
            } else if (receiveAddressInfo.provinceName.contains("上海")) {
                receiveAddressInfo.provinceName = "上海市";
            } else if (receiveAddressInfo.provinceName.contains("天津")) {
                receiveAddressInfo.provinceName = "天津市";
            } else if (receiveAddressInfo.provinceName.contains("重庆")) {
                receiveAddressInfo.provinceName = "重庆市";
            }
        }
        // 修改地址时省份为空，默认显示北京地址
        if (style == STYLE_UPDATE && receiveAddressInfo != null && TextUtils.isEmpty(receiveAddressInfo.provinceName)) {
            // Only the names are filled in; the province, city and county ids keep whatever the
            // passed address held. STYLE_FIX_ADDRESS does not get this fallback.
            receiveAddressInfo.provinceName = "北京市";
            receiveAddressInfo.cityName = "北京市";
            receiveAddressInfo.countyName = "东城区";

        }
    }

    private void postAddressData(final AddressInfo_3 info, int requestStyle) {

        // Without a network only a toast is shown; nothing is posted and the form stays as it is.
        if (!SuNetEvn.getInstance().isHasNet()) {
            Zhe800Util.showToast(ReceiveAddressActivity.this, "当前处于无网络状态，请检查设置");
        } else {

            final ProgressDialog pd = new ProgressDialog(ReceiveAddressActivity.this);
            pd.setMessage(style == STYLE_NEW ? "正在新增地址..." : "正在修改地址...");
            pd.setCanceledOnTouchOutside(false);
            // The user cannot close this dialog; only the response callback dismisses it.
            pd.setCancelable(false);
            pd.show();

            // For a style other than the three constants the URL stays empty.
            String baseUrl = "";
            switch (requestStyle) {
                case STYLE_NEW:
                    baseUrl = Tao800API.getNetwork().ADD_NEW_ADDRESS;
                    break;

                case STYLE_UPDATE:
                    baseUrl = Tao800API.getNetwork().EDIT_ADDRESS;
                    break;

                case STYLE_FIX_ADDRESS:
                    baseUrl = Tao800API.getNetwork().EDIT_ADDRESS;
                    break;

                default:
                    break;
            }

            NetworkService.getInstance().post(baseUrl, new NetworkService.ICallback() {

                @Override
                public void onResponse(int statusCode, String result) {
                    LogUtil.d("---------------------" + result);
                    // Dismissal is skipped once the activity is finishing, so the callback does
                    // not touch the window of a closing screen.
                    if (!ReceiveAddressActivity.this.isFinishing()) {
                        pd.dismiss();
                    }

                    // A non-200 status, an empty body or a body that fails to parse shows the
                    // generic failure text of the current mode.
                    if (statusCode == 200 && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // optString yields an empty string when "ret" is missing, so such a
                            // reply takes the failure branch.
                            if ("0".equals(obj.optString("ret"))) {
                                Zhe800Util.showToast(ReceiveAddressActivity.this, style == STYLE_NEW ? "新增地址成功" : "修改地址成功");
                                if (style == STYLE_NEW) {
                                    // A new address takes the id the server returns in "data"; an
                                    // edit keeps the id of the address that was passed in.
                                    info.id = obj.optString("data");
                                } else {
                                    info.id = receiveAddressInfo.id;
                                }
                                Intent intent = new Intent();
                                // The caller gets the posted address under "address" in its result
                                // for the request code used by invoke.
                                intent.putExtra("address", info);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // A server message is shown as is when present, otherwise the
                                // mode's generic failure text.
                                if (TextUtils.isEmpty(obj.optString("msg"))) {
                                    Zhe800Util.showToast(ReceiveAddressActivity.this, style == STYLE_NEW ? "新增地址失败" : "修改地址失败");
                                } else {
                                    Zhe800Util.showToast(ReceiveAddressActivity.this, obj.optString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Zhe800Util.showToast(ReceiveAddressActivity.this, style == STYLE_NEW ? "新增地址失败" : "修改地址失败");
                        }
                    } else {
                        Zhe800Util.showToast(ReceiveAddressActivity.this, style == STYLE_NEW ? "新增地址失败" : "修改地址失败");
                    }
                }
            }, getRequester(info));
        }
    }

    private String getNoticeInfo(AddressInfo_3 info) {
        // Returns the first failing rule's message or an empty string when all pass. Emptiness
        // checks run before format checks, so a one-letter name with everything else valid reports
        // the 2–16 length rule. A mobile of "123" with an empty street reports the street first.
        if (TextUtils.isEmpty(info.receiverName)) {
            return "收件人不能为空";
        } else if (TextUtils.isEmpty(info.mobile)) {
            return "手机号码不能为空";
        } else if (!Zhe800Util.isPostCode(info.postCode)) {
            return "请填写6位有效邮政编码";
        } else if (TextUtils.isEmpty(info.provinceName)) {
            return "请选择所在地区";
        } else if (TextUtils.isEmpty(info.address)) {
            return "街道名称不能为空";
        } else if (!(info.receiverName.length() >= 2 && info.receiverName.length() <= 16)) {
            return "收货人长度2-16字符";
        } else if (!Zhe800Util.isMobilePhone(info.mobile)) {
            return "请填写11位有效手机号";
        } else {
            return "";
        }
    }

    private void setDialogShow(final AddressInfo_3 info, final int style) {
        final String notice = getNoticeInfo(info);
        // A non-empty notice only shows the message in a cancelable dialog and posts nothing; the
        // style parameter here hides the field of the same name but callers pass that field.
        if (!TextUtils.isEmpty(notice)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(
                    this);
            builder.setTitle("温馨提示");
            builder.setMessage(notice);
            builder.setCancelable(true);
            builder.setPositiveButton("确认",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.create().show();
        } else {
            postAddressData(info, style);
        }
    }

    private HttpRequester getRequester(AddressInfo_3 info) {
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        // User id and access token are read from the logged-in user each time the request is
        // built.
        params.put("user_id", Session2.getLoginUser().getId());
        params.put("access_token", Session2.getLoginUser()
                .getAccessToken());
        // The record id and isDefault are sent in update and fix modes, and isDefault only when the
        // original address was the default one.
        if (style != STYLE_NEW) {
            params.put("id", info.id);
            if (receiveAddressInfo.isDefault == 1) {
                params.put("isDefault", "1");
            }
        }
        params.put("receiver_name", info.receiverName);
        params.put("province_id", info.provinceId);
        params.put("province_name", info.provinceName);

        // The committed id decides this branch. After a province with no cities is picked,
        // updateCurrentAddressValue set mCurCityId to "-1", so city_id "-1" and city_name " " are
        // sent even though info holds the same values.
        if (mCurCityId.equals(AREA_DEFAULT_CODE)) {
            params.put("city_id", "-1");
            params.put("city_name", " ");
        } else {
            params.put("city_id", info.cityId);
            params.put("city_name", info.cityName);
        }

        // Same rule for the county: a pick that ended at province or city level sends county_id
        // "-1" and a one-space county_name.
        if (mCurCountryId.equals(AREA_DEFAULT_CODE)) {
            params.put("county_id", "-1");
            params.put("county_name", " ");
        } else {
            params.put("county_id", info.countyId);
            params.put("county_name", info.countyName);
        }

        params.put("address", info.address);
        params.put("mobile", info.mobile);
        params.put("post_code", info.postCode);
        requester.setParams(params);
        return requester;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back while the area panel is showing hides every panel layer; when an address is being
        // edited it first restores the snapshot and re-highlights the restored ids. It returns true
        // so the activity does not close. Other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mAreaRlayout.getVisibility() == View.VISIBLE)) {
            if (receiveAddressInfo != null) {
                if (receiveAddressInfo != null) {
                    mCurProviceId = mOldProviceId;
                    mCurCityId = mOldCityId;
                    mCurCountryId = mOldCountryId;
                    mCurProviceName = mOldProviceName;
                    mCurCityName = mOldCityName;
                    mCurCountryName = mOldCountryName;
                }

                // Names cleared by updateCurrentAddressValue are a single space, which is not
                // empty, so after a province-only commit the city and area adapters are told id
                // "-1".
                if (!TextUtils.isEmpty(mCurProviceName)) {
                    mProvinceListAdapter.setAddressId(mCurProviceId);
                    mProvinceListAdapter.notifyDataSetChanged();
                }
                if (!TextUtils.isEmpty(mCurCityName)) {
                    mCityListAdapter.setAddressId(mCurCityId);
                    mCityListAdapter.notifyDataSetChanged();
                }

                if (!TextUtils.isEmpty(mCurCountryName)) {
                    mAreaListAdapter.setAddressId(mCurCountryId);
                    mAreaListAdapter.notifyDataSetChanged();
                }
            }

            // All four layers are hidden in every mode; mAreaTv and the in-progress pick fields
            // keep whatever was picked before Back.
            mAreaRlayout.setVisibility(View.GONE);
            mProvinceLayout.setVisibility(View.GONE);
            mCityLayout.setVisibility(View.GONE);
            mAreaLayout.setVisibility(View.GONE);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void initPage(AddressInfo_3 receiveAddressInfo) {
        // Without a passed address the form and area text stay as the layout defines them.
        if (receiveAddressInfo != null) {
            et_ReceiveAddress.setText(receiveAddressInfo.address);
            et_MobilePhoneNum.setText(receiveAddressInfo.mobile);
            et_PostCode.setText(receiveAddressInfo.postCode);
            et_ReceiveMan.setText(receiveAddressInfo.receiverName);
            String area = "";
            // Each level is filled only when its name is non-empty, setting the in-progress pick
            // and the adapter highlight. With the Beijing fallback the area text becomes
            // "北京市北京市东城区".
            if (!TextUtils.isEmpty(receiveAddressInfo.provinceName)) {
                mProvinceId = receiveAddressInfo.provinceId;
                mProvinceName = receiveAddressInfo.provinceName;
                mProvinceListAdapter.setAddressId(mProvinceId);
                mProvinceListAdapter.notifyDataSetChanged();
                area += receiveAddressInfo.provinceName;
            }
            if (!TextUtils.isEmpty(receiveAddressInfo.cityName)) {
                mCityId = receiveAddressInfo.cityId;
                mCityName = receiveAddressInfo.cityName;
                mCityListAdapter.setAddressId(mCityId);
                mCityListAdapter.notifyDataSetChanged();
                area += receiveAddressInfo.cityName;
            }
            if (!TextUtils.isEmpty(receiveAddressInfo.countyName)) {
                mCountryId = receiveAddressInfo.countyId;
                mCountryName = receiveAddressInfo.countyName;
                mAreaListAdapter.setAddressId(mCountryId);
                mAreaListAdapter.notifyDataSetChanged();
                area += receiveAddressInfo.countyName;
            }

            mAreaTv.setText(area);
        }
    }

    private AddressInfo_3 getReceiveAddressInfo() {
        // Trimmed field texts and the committed area are copied into a new object, so nothing the
        // user typed changes receiveAddressInfo.
        AddressInfo_3 info = new AddressInfo_3(-1);
        info.receiverName = et_ReceiveMan.getText().toString().trim();
        info.provinceId = mCurProviceId;
        info.cityId = mCurCityId;
        info.countyId = mCurCountryId;

        info.provinceName = mCurProviceName;
        info.cityName = mCurCityName;
        info.countyName = mCurCountryName;

        info.address = et_ReceiveAddress.getText().toString().trim();
        info.mobile = et_MobilePhoneNum.getText().toString().trim();
        info.postCode = et_PostCode.getText().toString().trim();

        // Edit modes take id and userId from the passed address; a new address sends no id.
        if (style != STYLE_NEW) {
            info.id = receiveAddressInfo.id;
            info.userId = receiveAddressInfo.userId;
        }
        return info;
    }

    /**
     * Passes no address, so receiveAddressInfo is null in the started activity; the result comes
     * back to the caller with request code 6.
     */
    public static void invoke(Activity activity, int style) {
        Intent intent = new Intent(activity, ReceiveAddressActivity.class);
        intent.putExtra("style", style);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Passes the address to edit, which onCreate reads back under "receiveAddressInfo".
     */
    public static void invoke(Activity activity, int style,
                              AddressInfo_3 receiveAddressInfo) {
        Intent intent = new Intent(activity, ReceiveAddressActivity.class);
        intent.putExtra("receiveAddressInfo", receiveAddressInfo);
        intent.putExtra("style", style);
        activity.startActivityForResult(intent, 6);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        String addressId;
        // A province pick records the in-progress province and loads its cities. With no cities
        // the panel closes and the pick is committed at province level; otherwise the city layer
        // opens.
        if (parent == mProvinceLv) {
            addressId = receiveProvinceList.get(position).id;
            mProvinceLayout.setVisibility(View.GONE);
            mProvinceId = receiveProvinceList.get(position).id;
            mProvinceName = receiveProvinceList.get(position).name;
            mProvinceListAdapter.setAddressId(mProvinceId);
            mProvinceListAdapter.notifyDataSetChanged();

            receiveCityList = ReceiveAddressTable.getInstance()
                    .getReceiveAddressByParentId(addressId);
            if (Zhe800Util.isEmpty(receiveCityList)) {
                mAreaRlayout.setVisibility(View.GONE);
                mAreaTv.setText(mProvinceName);
                updateCurrentAddressValue(PROVICE_TYPE);
            } else {
                mCityLayout.setVisibility(View.VISIBLE);
                mCityListAdapter.setList(receiveCityList);
                mCityLv.setAdapter(mCityListAdapter);
            }
        } else if (parent == mCityLv) {
            // A city pick works the same way one level down; the area text then shows province and
            // city names joined with no separator.
            addressId = receiveCityList.get(position).id;
            mCityLayout.setVisibility(View.GONE);
            mCityId = receiveCityList.get(position).id;
            mCityName = receiveCityList.get(position).name;
            mCityListAdapter.setAddressId(mCityId);
            mCityListAdapter.notifyDataSetChanged();

            receiveDistrictList = ReceiveAddressTable.getInstance()
                    .getReceiveAddressByParentId(addressId);

            if (Zhe800Util.isEmpty(receiveDistrictList)) {
                mAreaRlayout.setVisibility(View.GONE);
                mAreaTv.setText(mProvinceName + mCityName);
                updateCurrentAddressValue(CITY_TYPE);
            } else {
                mAreaLayout.setVisibility(View.VISIBLE);
                mAreaListAdapter.setList(receiveDistrictList);
                mAreaLv.setAdapter(mAreaListAdapter);
            }
        } else if (parent == mAreaLv) {
            // A district is always the last level, so the pick closes the panel and commits all
            // three in-progress values.
            mAreaLayout.setVisibility(View.GONE);
            mCountryId = receiveDistrictList.get(position).id;
            mCountryName = receiveDistrictList.get(position).name;
            mAreaListAdapter.setAddressId(mCountryId);
            mAreaListAdapter.notifyDataSetChanged();
            mAreaTv.setText(mProvinceName + mCityName + mCountryName);
            mAreaRlayout.setVisibility(View.GONE);
            updateCurrentAddressValue(COUNTRY_TYPE);
        }
    }

    private void initCurrentAddressValue() {
        // Without a passed address the committed ids remain "-1" and the names null, so
        // getNoticeInfo asks for a region until a pick is committed.
        if (receiveAddressInfo != null) {
            mCurProviceId = receiveAddressInfo.provinceId;
            mCurCityId = receiveAddressInfo.cityId;
            mCurCountryId = receiveAddressInfo.countyId;
            mCurProviceName = receiveAddressInfo.provinceName;
            mCurCityName = receiveAddressInfo.cityName;
            mCurCountryName = receiveAddressInfo.countyName;
        }
    }

    /**
     * Copies in-progress picks into the committed fields down to the given level and resets deeper
     * levels to id "-1" with a one-space name. For example, a province with no cities clears both
     * city and county.
     */
    private void updateCurrentAddressValue(int addressType) {
        if (addressType == PROVICE_TYPE) {
            if (mProvinceId != mCurProviceId) {
                mCurProviceId = mProvinceId;
                mCurCityId = AREA_DEFAULT_CODE;
                mCurCountryId = AREA_DEFAULT_CODE;
                mCurProviceName = mProvinceName;
                mCurCityName = " ";
                mCurCountryName = " ";
            }
        } else if (addressType == CITY_TYPE) {
            if (mCityId != mCurCityId) {
                mCurProviceId = mProvinceId;
                mCurCityId = mCityId;
                mCurCountryId = AREA_DEFAULT_CODE;
                mCurProviceName = mProvinceName;
                mCurCityName = mCityName;
                mCurCountryName = " ";
            }
        } else if (addressType == COUNTRY_TYPE) {
            // The district level copies all six values with no condition.
            mCurProviceId = mProvinceId;
            mCurCityId = mCityId;
            mCurCountryId = mCountryId;
            mCurProviceName = mProvinceName;
            mCurCityName = mCityName;
            mCurCountryName = mCountryName;
        }
    }

    private void saveOldValue() {
        // Called only when the area row is clicked, so the snapshot holds the selection committed
        // at that moment.
        mOldProviceId = mCurProviceId;
        mOldCityId = mCurCityId;
        mOldCountryId = mCurCountryId;
        mOldProviceName = mCurProviceName;
        mOldCityName = mCurCityName;
        mOldCountryName = mCurCountryName;
    }
}
