/*
 * Copies the province of an AMap location fix into preferences by matching its name in
 * ReceiveAddressTable and saving the matched entry's name and id.
 */
package com.garlavik.hongbao.util;

import com.amap.api.location.AMapLocation;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.beans.ReceiveAddress;
import com.garlavik.hongbao.beans.ReceiveAddressTable;

public class SetAddressUtil {

    /**
     * 按定位到的省名在地区表中找到省份，省名与编码存入设置，供商城页取用；表中没有的省不存
     */
    public static void setProvance(AMapLocation aMapLocation) {
        ReceiveAddress provance = ReceiveAddressTable.getInstance().getReceiveAddressByProvanceName(aMapLocation.getProvince());
        // On no match, the previously saved province name and code stay as they were.
        if (provance != null) {
            PreferencesUtils.putString("address_provance", provance.name);
            PreferencesUtils.putString("address_provance_code", provance.id);
        }
    }

}
