/*
 * A user's shipping address parsed from a JSON object. The province, city and county ids refer to
 * ReceiveAddressTable entries chained through parentid. The isSelected flag is UI state and is
 * never read from JSON.
 */
package com.garlavik.hongbao.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class ReceiveAddressInfo implements Serializable {

	private static final long serialVersionUID = -3166225077376326722L;
    public String id ;
    
    public String userId;//	用户id;
    public String receiverName;//	收件人姓名;
    public String mobile;//	收件人手机;
    public String telCode;//	收件人固定电话区号;
    public String tel;//	收件人固定电话;
    public String telExtNumber;//	收件人固定电话分机号码;
    public String postCode;//	收货地址邮编;
    public String provinceId;//	收货地址省份id,对应类目表的parentid为1的类目id;
    public String provinceName;//	收货地址省份;
    public String cityId;//	收货地址城市id,对应类目表的parentid为provinceid的类目id;
    public String cityName;//	收货地址市名称;
    public String countyId;//	收货地址区县id,对应类目表的parentid为cityid的类目id;
    public String countyName;//	收货地址区县名称;
    public String address;//	收货地址，不包括省市区县名称信息;
    /**
     * optInt gives 0 for a missing or non-numeric value, so such an address counts as non-default.
     */
    public int isDefault; //是否默认地址 0 非默认地址 1默认地址
    /**
     * Unlike the other strings, which become empty when their key is missing, this field stays
     * null when "isFar" is absent.
     */
    public String isFar;//	是否偏远地区的标识，1：偏远地区
    
    /**
     * Neither constructor sets this flag, so it starts false.
     */
    public boolean isSelected;


    public ReceiveAddressInfo() {
    }

    /**
     * Any exception is printed and swallowed, so the constructor never throws. Fields assigned
     * before the failure keep their values, and later ones keep their defaults.
     */
    public ReceiveAddressInfo(JSONObject obj) {
	try {   
	        this.id = obj.optString("id");
	        this.userId = obj.optString("userId");
	        this.receiverName = obj.optString("receiverName");
	        this.mobile = obj.optString("mobile");
	        this.telCode = obj.optString("telCode");
	        this.tel = obj.optString("tel");
	        this.telExtNumber = obj.optString("telExtNumber");
	        this.postCode = obj.optString("postCode");
	        this.provinceId = obj.optString("provinceId");
	        this.provinceName = obj.optString("provinceName");
	        this.cityId = obj.optString("cityId");
	        this.cityName = obj.optString("cityName");
	        this.countyId= obj.optString("countyId");
	        this.countyName= obj.optString("countyName");
	        this.address= obj.optString("address");
        	if(obj.has("isFar")){
        		this.isFar = obj.optString("isFar");
        	}

	        this.isDefault= obj.optInt("isDefault");
		} catch (Exception e) {
		    e.printStackTrace();
		}
    } 
}
