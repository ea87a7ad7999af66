/*
 * One region entry (id, name, parent id, pinyin), either parsed from JSON or filled from a
 * database row by ReceiveAddressTable. Parent ids link the entries into levels, with provinces
 * under parent "1".
 */
package com.garlavik.hongbao.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddress implements Serializable {

	private static final long serialVersionUID = -3166225077376326722L;
	
	public String id;//类目id
	public String name;//类目名
	public String parentid;//上级类目id
	public String pinyin;//类目拼音缩写

	public ReceiveAddress(){}

	/**
	 * optString turns missing keys into empty strings rather than null.
	 */
	public ReceiveAddress(JSONObject obj) throws JSONException{
		this.id = obj.optString("id");
		this.name = obj.optString("name");
		this.parentid = obj.optString("parentid");
		this.pinyin = obj.optString("pinyin");
	}
}
