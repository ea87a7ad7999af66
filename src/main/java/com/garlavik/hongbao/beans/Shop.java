/*
 * Shop summary parsed from JSON. Keys are mapped to differently named fields (click_url to
 * mShopUrl, pic_path to mShopImgUrl, items_count to mProductCount).
 */
package com.garlavik.hongbao.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop implements Serializable{
	private static final long serialVersionUID = 159979973598716534L;

	public String id;
	
	public String mShopUrl;		// 商铺的链接
    
    public String mShopName;	// 商铺的名称
    
    public String mShopImgUrl;	// 商铺的图片
    
    public int mProductCount;	// 商品数量
    
    public String mShopRate;
    
    public String mShopAreaName;

    public int mShopAreaLevel;

    public Shop(){
    	
    }
    
    public Shop(JSONObject obj) throws JSONException{
    	id = obj.optString("id");
    	mShopUrl = obj.optString("click_url");
    	mShopName = obj.optString("name");
    	mShopImgUrl = obj.optString("pic_path");
    	mProductCount = obj.optInt("items_count");
    	mShopRate = obj.optString("rate");
    	// The nested credibility object is optional; without it, mShopAreaName stays null and
    	// mShopAreaLevel stays 0.
    	JSONObject credibility = obj.optJSONObject("credibility");
    	if(credibility != null){
	    	mShopAreaName = credibility.optString("area_name");
            mShopAreaLevel = credibility.optInt("offset");
    	}
    }
}
