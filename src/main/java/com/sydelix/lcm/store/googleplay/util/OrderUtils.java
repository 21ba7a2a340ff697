/*
 * Keeps a JSON array of purchase orders, one object per product sku, as a single string under
 * GOOGLE_ORDER in the SharedPreferences file PREFS_NAME. Each write method reads the whole array
 * through getOrders, edits it in memory, and stores the full array back through setCommonString,
 * so the stored string is replaced whole and never patched. addOrder stores an order with
 * IS_GOOGLE_ORDER_CONSUME set to false. modifyOrder flips that flag to true for a sku, and
 * removeOrder drops a sku's entries.
 */
package com.sydelix.lcm.store.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtils {
	public static final String PREFS_NAME = "lcm_google_orders";
	public static final String IS_GOOGLE_ORDER_CONSUME = "is_google_order_consume";
	public static final String GOOGLE_ORDER = "google_order";

	/**
	 * Used only to open the preferences file; each call reopens it by name rather than keeping the
	 * SharedPreferences object.
	 */
	private Context context;
	public OrderUtils(Context context){
		this.context = context;
	}
	
	private static final String TAG = "OrderUtils";	
	
	//========================public methods===============================
	
	/**
	 * 将购买成功，但未消耗的订单添加入订单数组
	 * @param sku 商品ID(sku)
	 * @param order JSONObject对象格式，包括购买成功返回的订单信息，及服务器返回的信息
	 */
	public void addOrder(String sku,JSONObject order) throws JSONException{
		//1.读取sp:订单
		String stringOrders = getOrders();
		JSONArray orders;
		// getOrders returns null until the first write, and isEmpty treats null and "" alike, so
		// both start a new array. Any other text must parse as a JSON array, or the JSONException
		// reaches the caller.
		if(TextUtils.isEmpty(stringOrders)){
			//如果第一次购买，新建一个数组来存储
			orders = new JSONArray();
		}else{
			orders = new JSONArray(stringOrders);
		}
		//获取是否订单重复
		boolean isOrderRepeat = false;
		// A rebuilt copy of the stored orders, written back only when the sku already exists;
		// otherwise the parsed array is appended to directly.
		List<JSONObject> objectList = new ArrayList<JSONObject>();
		
		for(int i=0;i<orders.length();i++){
			JSONObject ordersObject = orders.getJSONObject(i);
			objectList.add(ordersObject);
			// Entries with no "sku" field read as "" through optString, so they match only a call
			// with an empty sku.
			if(ordersObject.optString("sku").equals(sku)){
				//将此orders剔除，并将新订单插入list的0索引
				if(isOrderRepeat){
					//如果有重复的订单，仅仅剔除，不插入，确保唯一性
					objectList.remove(ordersObject);
					continue;
				}
				isOrderRepeat = true;
				// remove(Object) finds the element just added at the end of the list, so the old
				// entry leaves and the new order takes index 0 in its place.
				objectList.remove(ordersObject);
				order.put(IS_GOOGLE_ORDER_CONSUME, false);
				objectList.add(0, order);
			}
		}
		
		// Without a match, the existing entries keep their order and the new one goes to the end.
		if(isOrderRepeat){
			//重复的，将此sku的新订单提到array的最前面
			JSONArray newOrders = new JSONArray(objectList);
			setCommonString(GOOGLE_ORDER, newOrders.toString());
			Log.i(TAG, "add: orders : " +newOrders.toString());
		}else{
			//2.将此订单添加到未消耗的数组尾部
			order.put(IS_GOOGLE_ORDER_CONSUME, false);
			orders.put(order);
			//将更新后的订单数组存入sp
			setCommonString(GOOGLE_ORDER, orders.toString());
			Log.i(TAG, "add: orders :" +orders.toString());		
		}
	}
	
	/**
	 * 通过key,获取sharedPreferences的值
	 * @param key
	 * @return
	 */
	public String getCommonString(String key){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	/**
	 * 通过key,获取sharedPreferences的值
	 * @param key 键
	 * @param defaultValue 设置默认值，当sp无法获取key的值时，返回default
	 * @return
	 */
	public String getCommonString(String key,String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	/**
	 * 获取订单数组
	 * @return
	 */
	public String getOrders(){
		return getCommonString(GOOGLE_ORDER);
	}
	
	/**
	 * 商品消耗成功，修改未消耗订单的状态
	 * @param sku 商品ID
	 */
	public void modifyOrder(String sku) throws JSONException{
		String orders = getOrders();
		// Nothing is stored or logged when there are no orders, so a call before any addOrder does
		// nothing.
		if(!TextUtils.isEmpty(orders)){
			//1.读取sp:订单
			JSONArray jsonOrders = new JSONArray(orders);
			// Every entry with the sku is marked, not just the first. The objects are changed in
			// place, so put(i, ...) writes the same object back to its own index.
			for(int i=0;i<jsonOrders.length();i++){
				JSONObject orderObject = jsonOrders.getJSONObject(i);
				if(orderObject.optString("sku").equals(sku)){
					//将此订单标记为已消耗
					orderObject.put(IS_GOOGLE_ORDER_CONSUME, true);
					jsonOrders.put(i,orderObject);
				}
			}
			//将更新后的订单数组存入sp
			setCommonString(GOOGLE_ORDER, jsonOrders.toString());
			Log.i(TAG, "modify: Orders: "+jsonOrders.toString());
		}
	}
	
	/**
	 * order删除
	 * @param sku 商品ID
	 */
	public void removeOrder(String sku) throws JSONException {
		String orders = getOrders();
		// As in modifyOrder, an empty or missing store is left untouched.
		if(!TextUtils.isEmpty(orders)){
			//1.读取sp:订单
			JSONArray jsonOrders = new JSONArray(orders);
			
			List<JSONObject> objectList = new ArrayList<JSONObject>();
			
			for(int i=0;i<jsonOrders.length();i++){
				JSONObject orderObject = jsonOrders.getJSONObject(i);
				objectList.add(orderObject);
				// Each element is added and then removed if it matches, so every entry with this
				// sku is dropped and the rest keep their order.
				if(orderObject.optString("sku").equals(sku)){
					//将此order剔除
					objectList.remove(orderObject);
				}
			}
			//将更新后的订单数组存入sp
			JSONArray newordersJson = new JSONArray(objectList);
			setCommonString(GOOGLE_ORDER, newordersJson.toString());
			Log.i(TAG, "remove: orders: "+newordersJson.toString());
		}
	}

	/**
	 * 存储sharedPreferences的值
	 * @param key
	 * @param value
	 */
	public void setCommonString(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so a later getOrders in the same process sees the new
		// array.
		editor.commit();
	}
	
}
