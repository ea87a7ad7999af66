/*
 * Represents one shipping address as an item in the framework's load-and-display pipeline. Loading
 * runs on the DataService thread pool: the memory cache is tried first, and the HTTP producer
 * fetches data only when the cache yields nothing. parse hands the response to FaceParesManganer,
 * getSelfValue fills each item, and loadSetting decides paging from has_next. getView renders an
 * item in one of two layouts chosen by mAddressType, and a tap passes the item to the callback set
 * through setFaceCallBack.
 */
package com.garlavik.hongbao.commDomain;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseAutoLoadCache_2;
import com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCommCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceIDSameable;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.dataFaceLoadView.faceProcess.net.FaceHttpLoadForAbsViewGetProducer;
import com.garlavik.framework.dataFaceLoadView.faceProcess.parse.FaceParesManganer;
import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.dataLoadView.DataService;
import com.garlavik.hongbao.R;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址项
 */
public class AddressInfo_3 extends BaseAutoLoadCache_2 implements Serializable, FaceIDSameable {
    private static final long serialVersionUID = -3166225077376326722L;
    /**
     * 用户id，
     */
    public String userId;
    /**
     * 地址id，
     */
    public String id;
    /**
     * 收货人姓名
     */
    public String receiverName;
    /**
     * 联系人电话，
     */
    public String mobile;
    /**
     * 收货人固定电话-区号，
     */
    public String telCode;
    /**
     * 收货人固定电话-号码，
     */
    public String tel;
    /**
     * 收货人固定电话-分机号，
     */
    public String telExtNumber;
    /**
     * 收货人所在地区-邮编，
     */
    public String postCode;
    /**
     * 收货人所在地区-省的id，
     */
    public String provinceId;
    /**
     * 收货人所在地区-省名称，
     */
    public String provinceName;
    /**
     * 收货人所在地区-市的id，
     */
    public String cityId;
    /**
     * 收货人所在地区-市名称，
     */
    public String cityName;
    /**
     * 收货人所在地区-区（县）id，
     */
    public String countyId;
    /**
     * 收货人所在地区-区（县）名称，
     */
    public String countyName;
    /**
     * 收货地址，
     */
    public String address;
    /**
     * 是否远距离
     */
    public String isFar;
    /**
     * 是否默认地址
     */
    public int isDefault;
    public boolean isSelected = false;
    // 地址类型
    public static final int SHOP_ADDRESS_INFO = 1;
    public static final int USER_ADDRESS_INFO = 2;
    /**
     * Chooses both the layout in getView and the styling in handleImageView. Only
     * SHOP_ADDRESS_INFO is tested for, so any other value gets the user-address look.
     */
    public int mAddressType = USER_ADDRESS_INFO; //默认用户地址信息;
    /**
     * Id of the address to mark with the check image in shop mode; handleImageView compares it
     * with id.
     */
    public String addressSelectId;
    /**
     * Transient, so a deserialized copy has no callback, and taps do nothing until setFaceCallBack
     * is called again.
     */
    transient FaceCommCallBack faceCommCallBack;

    public AddressInfo_3(int viewKey) {
        super(viewKey);
    }

    @Override
    public void parse(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack, String comData) {
        // Delegates to the framework parser, passing "data" as the key of the address array within
        // comData.
        FaceParesManganer.parseAsJSONArrayByObject(comData, getViewKey(),//
                mLoadSetting, mFaceCallBack, "data");
    }

    @Override
    public BaseInViewGroup_1 getSelfValue(JSONObject mJSONObject) throws JSONException {
        // Fills this instance in place and returns it. Missing string keys become empty strings,
        // and a missing isDefault becomes 0 (not default).
        id = mJSONObject.optString("id");
        userId = mJSONObject.optString("userId");
        receiverName = mJSONObject.optString("receiverName");
        mobile = mJSONObject.optString("mobile");
        telCode = mJSONObject.optString("telCode");
        tel = mJSONObject.optString("tel");
        telExtNumber = mJSONObject.optString("telExtNumber");
        postCode = mJSONObject.optString("postCode");
        provinceId = mJSONObject.optString("provinceId");
        provinceName = mJSONObject.optString("provinceName");
        cityId = mJSONObject.optString("cityId");
        cityName = mJSONObject.optString("cityName");
        countyId = mJSONObject.optString("countyId");
        countyName = mJSONObject.optString("countyName");
        address = mJSONObject.optString("address");
        // isFar is overwritten only when the key is present, so a missing key keeps the previous
        // value, which is null on a fresh instance.
        if (mJSONObject.has("isFar")) {
            isFar = mJSONObject.optString("isFar");
        }
        isDefault = mJSONObject.optInt("isDefault");
        return this;
    }

    @Override
    public void loadSetting(LoadCursorSetting mLoadSetting, Object obj, FaceCallBack mFaceCallBack, JSONObject jObject) {
        //有数据时由has_next决定是否有下一页，没有数据时认为无下一页
        if (jObject != null) {
            try {
                // getBoolean throws when has_next is missing or cannot be read as a boolean; the
                // catch then treats this page as the last one.
                mLoadSetting.isHasNext = jObject.getBoolean("has_next");
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadSetting.isHasNext = false;
            }
        } else {
            mLoadSetting.isHasNext = false;
        }

    }

    @Override
    public Future loadSelfInWhich_Thread_Source(final LoadCursorSetting mLoadSetting, final FaceCallBack mFaceCallBack) {
        return DataService.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The network load runs only when the cache call returns false. Both run on the
                // pool thread, not on the caller's thread.
                if (!loadTrueByMCache(mLoadSetting, mFaceCallBack)) {//缓存未取到时走网络
                    loadTrueByHttp(mLoadSetting, mFaceCallBack);
                }
            }
        });
    }

    @Override
    public boolean loadTrueByMCache(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack) {
        return super.loadTrueByMCache(mLoadSetting, mFaceCallBack);
    }

    @Override
    public boolean loadTrueByHttp(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack) {
        return FaceHttpLoadForAbsViewGetProducer.getInstance().produce(mLoadSetting, mFaceCallBack);
    }

    /**
     * Caches a row's child views once per inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView mNameTv;
        private TextView mPhoneTv;
        private TextView mAreaAddressTv;
        private ImageView mImageView;
        private View mContainer;
    }

    @Override
    public View getView(Activity mContext, int position, View convertView, ViewGroup parent, LayoutInflater inflater, int viewItemKey, Object[] params) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (mAddressType == SHOP_ADDRESS_INFO) {
                // Inflated with a null parent, so the layout params declared on the XML root are
                // not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layer_address_list_show, null);

            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_adapter, null);
            }

            holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mPhoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.mAreaAddressTv = (TextView) convertView.findViewById(R.id.tv_area_address);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_select_image);
            holder.mContainer = convertView.findViewById(R.id.ly_address_container);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the layout it was inflated with: the holder is taken from its
            // tag without rechecking mAddressType.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mNameTv.setText(receiverName);
        holder.mPhoneTv.setText(mobile);
        handleImageView(mContext, holder, convertView);

        return convertView;
    }

    @Override
    public void OnItemClickListener(FaceBaseActivity_1 mContext, View convertView, int position, List mAllTypeAdapterDatas) {
        if (AddressInfo_3.this != null && faceCommCallBack != null) {
            // The tap forwards this address object itself; with no callback set, nothing happens.
            faceCommCallBack.callBack(AddressInfo_3.this);
        }
    }

    @Override
    public Intent hit(FaceBaseActivity_1 mContext, Object... params) {
        return super.hit(mContext, params);
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public void setID(String ID) {
        this.id = ID;
    }

    public void setAddressSelectId(String addressId) {
        addressSelectId = addressId;
    }

    public void setFaceCallBack(FaceCommCallBack faceCommCallBack) {
        this.faceCommCallBack = faceCommCallBack;
    }

    /**
     * Sets the address line and styling for the current mode. Shop mode shows the check image only
     * for the selected id, and uses INVISIBLE so the row keeps its space. User mode highlights
     * isDefault == 1 with the default background, a "[默认]" prefix and white text. Other addresses
     * get the plain item background, black name and phone, and a deep gray address.
     */
    private void handleImageView(Activity context, ViewHolder holder, View convertView) {
        if (mAddressType == SHOP_ADDRESS_INFO) {
            holder.mAreaAddressTv.setText(provinceName+cityName+countyName+address);
            // Example: with addressSelectId "12", only the row whose id is "12" shows the image;
            // with a null addressSelectId, every row hides it.
            if (addressSelectId != null && id.equals(addressSelectId)) {
                holder.mImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Both branches set every background and color, because a recycled row still carries
            // the previous item's styling.
            if (isDefault == 1) {
                holder.mAreaAddressTv.setText("[默认]" + provinceName + cityName + countyName + address);
                holder.mContainer.setBackgroundResource(R.drawable.address_default_item);
                int whiteColor = context.getResources().getColor(R.color.white);
                holder.mNameTv.setTextColor(whiteColor);
                holder.mPhoneTv.setTextColor(whiteColor);
                holder.mAreaAddressTv.setTextColor(whiteColor);
            } else {
                holder.mAreaAddressTv.setText(provinceName + cityName + countyName + address);
                holder.mContainer.setBackgroundResource(R.drawable.item);
                int deepGrayColor = context.getResources().getColor(R.color.deep_gray);
                int blackColor = context.getResources().getColor(R.color.black);
                holder.mNameTv.setTextColor(blackColor);
                holder.mPhoneTv.setTextColor(blackColor);
                holder.mAreaAddressTv.setTextColor(deepGrayColor);
            }
        }

    }

    public void setAddressType(int addressType) {
        // Takes effect at the next getView. A row that is recycled keeps its inflated layout, and
        // only the styling follows the new type.
        this.mAddressType = addressType;
    }

    public int getAddressType() {
        return mAddressType;
    }
}
