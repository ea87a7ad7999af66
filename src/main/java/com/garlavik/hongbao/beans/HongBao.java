/*
 * Red-packet record built from a JSON object and read by UserHongBaoListAdapter for its value, its
 * times, and its use and expiry flags.
 */
package com.garlavik.hongbao.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class HongBao {
   public String id;//	红包id
   public String userId;//	用户id
   public String price;//	红包面额 整数
   public String createTime;//	创建红包的时间
   public String endTime;//	 红包过期的时间
   public String useTime;//	使用时间
   public String useFlag;//	是否使用,1是已经使用，空或者0，没有使用
   /**
    * The adapter treats "1" as expired, in the same way it reads useFlag.
    */
   public String overFlag;
   /**
    * Each field is copied only when its key exists, so a missing key leaves the field null rather
    * than an empty string.
    */
   public HongBao(JSONObject obj) throws JSONException {
	   if(obj.has("id")){
		   this.id = obj.optString("id");
	   }
	   if(obj.has("userId")){
		   this.userId = obj.optString("userId");
	   }
	   if(obj.has("price")){
		   this.price = obj.optString("price");
	   }
	   if(obj.has("createTime")){
		   this.createTime = obj.optString("createTime");
	   }
	   if(obj.has("endTime")){
		   this.endTime = obj.optString("endTime");
	   }
	   if(obj.has("useTime")){
		   this.useTime = obj.optString("useTime");
	   }
	   if(obj.has("useFlag")){
		   this.useFlag = obj.optString("useFlag");
	   }
	   if(obj.has("overFlag")){
		   this.overFlag = obj.optString("overFlag");
	   }
   }
  
}
