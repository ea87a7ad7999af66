/*
 * Singleton that stores the region list (id, name, parentid, pinyin) in one SQLite table, through
 * the db helper it inherits from Bean. init opens the database handle and, when the table is
 * empty, seeds it from a JSON asset in one transaction. Lookups by parent id, province name and id
 * all turn their cursor into ReceiveAddress objects through paserReceiveAddress, which closes the
 * cursor. Provinces are the rows whose parentid is "1", and each deeper level points to its
 * parent's id.
 */
package com.garlavik.hongbao.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.Bean;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.parser.ModelParser;
import com.garlavik.hongbao.util.Zhe800Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiveAddressTable extends Bean{
	
	public static final String TABLE_NAME = "receiveaddress";
	public static final String NAME = "name"; 
	public static final String PINYIN = "pinyin"; 
	public static final String PARENTID = "parentid";
	private static final String ID = "id";
	/**
	 * Cached lazily from db.getDb() by initDatabase, which the methods call before using it.
	 */
	private SQLiteDatabase dataBase;
	
	private ReceiveAddressTable(){
	}
	
	public static ReceiveAddressTable getInstance(){
		return ReceiveAddressTableHolder.instance;
	}

	/**
	 * The holder class creates the instance on the first getInstance call, and the JVM's class
	 * initialization makes that creation happen exactly once.
	 */
	private static class ReceiveAddressTableHolder {
		private static ReceiveAddressTable instance = new ReceiveAddressTable();
	}
	
	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS" + " " + TABLE_NAME + " " + "(" + ID
				+ " " + "TEXT" + ", " + NAME + " " + "TEXT" + ", " + PARENTID
				+ " " + "TEXT" + ", " + PINYIN + " " + "TEXT" + ");";
		db.execSql(sql);
	}
	
	/**
	 * Seeding only when the count is 0 stops repeat calls from inserting the rows again. The table
	 * has no key constraint, so duplicates would otherwise be stored.
	 */
	public void init(){
		initDatabase();
		if (getCount() == 0) {
			List<ReceiveAddress> list = parseReceiveAddressList();
			saveList(list);
		}
	}
	/**
	 * 解析地址json列表
	 */
	private List<ReceiveAddress> parseReceiveAddressList(){
		String jsonStr = null;
		try {
			InputStream is = Tao800Application.getInstance().getAssets().open("data/receive_addr.txt");
		    int size = is.available();
		    byte[] buffer = new byte[size];
		    is.read(buffer);
		    is.close();
		    jsonStr = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			LogUtil.d("access file txt get wrong");
		    ex.printStackTrace();
		}
		return (List) ModelParser.parseAsJSONArray(jsonStr, ModelParser.TYPE_RECEIVE_ADDRESS);
	}
	
	private void initDatabase() {
		if(dataBase == null){
			dataBase = db.getDb();
		}
	}
	
	/**
	 * All inserts share one transaction. If any execSQL throws, endTransaction runs without
	 * setTransactionSuccessful and the whole batch is rolled back.
	 */
	public void saveList(List<ReceiveAddress> list) {
		initDatabase();
		try {
			dataBase.beginTransaction();
			String sql = "INSERT INTO" + " " + TABLE_NAME + " " + "(" + ID
					+ ", " + NAME + ", " + PARENTID + ", " + PINYIN + ")" + " "
					+ "values (?, ?, ?, ?)";
			
			for (ReceiveAddress receiveAddress : list) {
				dataBase.execSQL(sql, new Object[] { receiveAddress.id,
						receiveAddress.name, receiveAddress.parentid,
						receiveAddress.pinyin });
			}
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
	}
	
	public List<ReceiveAddress> getReceiveAddressByParentId(String parentId){
		// String.valueOf turns a null argument into the text "null", so only an empty string
		// returns null here; a null argument queries for parentid "null".
		if(!TextUtils.isEmpty(String.valueOf(parentId))){
			initDatabase();
			String sql="SELECT * FROM " + TABLE_NAME + " WHERE " + PARENTID + "=?";
			Cursor cursor = db.getDb().rawQuery(sql, new String[]{String.valueOf(parentId)});
			return paserReceiveAddress(cursor);
		}
		return null;
	}

	public ReceiveAddress getReceiveAddressByProvanceName(String provanceName){
		if(!TextUtils.isEmpty(String.valueOf(provanceName))){
			initDatabase();
			// Restricting the match to parentid "1" means a city that shares a province's name is
			// not returned. Only the first matching row is used.
			String sql="SELECT * FROM " + TABLE_NAME + " WHERE " + NAME + "=? " + " AND " + PARENTID + "=? ";
			Cursor cursor = dataBase.rawQuery(sql, new String[]{provanceName,"1"});
			List<ReceiveAddress> addressesList = paserReceiveAddress(cursor);
			if(!Zhe800Util.isEmpty(addressesList)){
				return addressesList.get(0);
			}
		}
		return null;
	}

	public List<ReceiveAddress> getAllProvinces(){
		return getReceiveAddressByParentId("1"); // 从数据库获取，第一级省份的 parentid为1
	}
	
	/**
	 * Names come back in the input order, and the result is null when Zhe800Util.isEmpty reports
	 * the input empty.
	 */
	public List<String> getAdressNameList(List<ReceiveAddress> receiveAddressList){
		List<String> mAdressNameList = null;
		if(Zhe800Util.isEmpty(receiveAddressList)){
			return mAdressNameList;
		}
		int size = receiveAddressList.size();
		mAdressNameList = new ArrayList<String>();
		for(int i=0;i<size;i++){
			mAdressNameList.add(receiveAddressList.get(i).name);
		}

		return mAdressNameList;
	}
	
	/**
	 * Matches the id column. It returns the first match, or null when there is no match or the
	 * argument is empty.
	 */
	public ReceiveAddress getReceiveAddressById(String id){
		if(!TextUtils.isEmpty(id)){
			initDatabase();
			String sql="SELECT * FROM " + TABLE_NAME + " WHERE " + ID + "=?";
			Cursor cursor = db.getDb().rawQuery(sql, new String[]{id});
			List<ReceiveAddress> list = paserReceiveAddress(cursor);
			// paserReceiveAddress returns an empty list rather than null, so this check covers the
			// no-match case.
			if (list.isEmpty()) {
				return null;
			}
			return list.get(0);
		}
		return null;
	}
	/**
	 * 获取类目表里所有的数据
	 * @return 类目列表
	 */
	public List<ReceiveAddress> getCategoryList() {
		initDatabase();
		// Collections.emptyList is immutable, and paserReceiveAddress also returns it when there
		// are no rows, so callers must not add to an empty result.
		List<ReceiveAddress> emptyList = Collections.emptyList();
		if (dataBase == null) {
			return emptyList;
		}
		Cursor cursor = dataBase.query(TABLE_NAME, null, null, null, null, null,
				null);
		return paserReceiveAddress(cursor);
	}
	/**
	 * 将cursor中数据转换成对象列表，并关闭cursor
	 * @param cursor
	 * @return 地址列表
	 */
	private List<ReceiveAddress> paserReceiveAddress(Cursor cursor){
		// The columns are read by index 0 to 3, which matches the id, name, parentid, pinyin order
		// in createTable. Changing that order would mix up the fields.
		if (cursor == null || !cursor.moveToFirst()) {
			if(cursor!=null){
				cursor.close();
			}
			return Collections.emptyList();
		}
		List<ReceiveAddress> list = new ArrayList<ReceiveAddress>(cursor.getCount());
		try {
			do {
				ReceiveAddress receiveAddress = new ReceiveAddress();
				receiveAddress.id = cursor.getString(0);
				receiveAddress.name = cursor.getString(1);
				receiveAddress.parentid = cursor.getString(2);
				receiveAddress.pinyin = cursor.getString(3);
				list.add(receiveAddress);

			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		return list;
	}
	
	public boolean cleanTable() {
		String sql = "DELETE FROM" + " " + TABLE_NAME;
		return db.execSql(sql);
	}

	/**
	 * count(1) always yields one row, so moveToFirst succeeds. The result stays 0 when no database
	 * handle is available.
	 */
	private int getCount() {
		initDatabase();
		int count = 0;
		if (dataBase != null) {
			String sql = "SELECT" + " " + "count(1)" + " " + "FROM" + " "
					+ TABLE_NAME;
			Cursor cursor = dataBase.rawQuery(sql, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
}
