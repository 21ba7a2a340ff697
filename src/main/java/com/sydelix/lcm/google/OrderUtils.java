/*
 * Keeps a list of order JSONObjects as one JSON array string under GOOGLE_ORDER in the private
 * SharedPreferences file PREFS_NAME. addOrder, modifyOrder and removeOrder each reread that string
 * and parse it. Each then changes the entries whose "sku" field matches and writes the whole array
 * back through setCommonString, so no copy is held between calls. An entry's
 * IS_GOOGLE_ORDER_CONSUME flag is set false when a new sku is appended and true when modifyOrder
 * runs for it.
 */
package com.sydelix.lcm.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtils {

	public static final String PREFS_NAME = "lcm_google_orders";
	private static final String TAG = "OrderUtils";
	public static final String GOOGLE_ORDER = "google_order";
	public static final String IS_GOOGLE_ORDER_CONSUME = "is_google_order_consume";
	
	private Context context;
	
	public OrderUtils(Context context){
		this.context = context;
	}
	

	/**
	 * Stores the order for the sku; an existing entry for the same sku is replaced
	 * and the new order moved to the front.
	 * @param sku
	 * @param order
	 * @throws JSONException
	 */
	public void addOrder(String sku, JSONObject order) throws JSONException {		
		String orders = getOrders();
		JSONArray arr = null;
		// When nothing is stored yet (a null or empty string), the method starts from an empty
		// array.
		if (TextUtils.isEmpty(orders)) {
			arr = new JSONArray();
		}else {
			arr = new JSONArray(orders);
		}
		// Becomes true once an entry with the same sku has been found and replaced.
		boolean isAdded = false;
		List<JSONObject> tempJsonList = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);

			tempJsonList.add(obj);

			// optString gives "" for an entry without a sku, so such entries match only an empty
			// sku argument.
			String sku1 = obj.optString("sku");
			if (sku1.equals(sku)) {
				if (isAdded) {
					
					tempJsonList.remove(i);
					break;
				}
				// The matching entry is dropped and the new order is placed at index 0, so the
				// latest order for a sku comes first.
				tempJsonList.remove(obj);
				obj.put(IS_GOOGLE_ORDER_CONSUME, false);
				tempJsonList.add(0, order);
				isAdded = true;
			}
		}
		if (isAdded) {
			JSONArray arrNew = new JSONArray(tempJsonList);
			this.setCommonString(GOOGLE_ORDER, arrNew.toString());
			Log.i(TAG, "add: orders : " + arrNew.toString());
		} else {
			// With no match, the order is flagged unconsumed and appended at the end.
			order.put(IS_GOOGLE_ORDER_CONSUME, false);
			arr.put(order);
			this.setCommonString(GOOGLE_ORDER, arr.toString());
			Log.i(TAG, "add: orders :" + arr.toString());
		}
	}
	
	/**
	 * get String
	 * @param key
	 * @return
	 */
	public String getCommonString(String key){
		// Returns null when the key was never written, and getOrders passes that null on.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}
	
	public String getCommonString(String key, String defaultValue){
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public String getOrders() {
		return getCommonString(GOOGLE_ORDER);
	}
	
	/**
	 * Marks the orders of the sku as consumed.
	 * @param sku
	 * @throws JSONException
	 */
	public void modifyOrder(String sku) throws JSONException {
		String orders = getOrders();
		// When nothing is stored, there is nothing to mark and nothing is written.
		if (!TextUtils.isEmpty(orders)) {
			JSONArray jsonarray = new JSONArray(orders);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				// Every entry with this sku is flagged, not just the first.
				if (json.optString("sku").equals(sku)) {
					json.put(IS_GOOGLE_ORDER_CONSUME, true);
					jsonarray.put(i, json);
				}
			}
			this.setCommonString(GOOGLE_ORDER, jsonarray.toString());
			Log.i(TAG, "modify: Orders: " + jsonarray.toString());
		}
	}
	
	/**
	 * Removes the stored order of the sku.
	 * @param sku
	 * @throws JSONException
	 */
	public void removeOrder(String sku) throws JSONException {
		String orders = getOrders();
		if (!TextUtils.isEmpty(orders)) {
			JSONArray jsonarray = new JSONArray(orders);
			List<JSONObject> arr = new ArrayList<JSONObject>();
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				arr.add(json);
				if (json.optString("sku").equals(sku)) {
					arr.remove(i);
				}
			}
			JSONArray arrNew = new JSONArray(arr);
			this.setCommonString(GOOGLE_ORDER, arrNew.toString());
			Log.i(TAG, "remove: orders: " + arrNew.toString());
		}
	}
	
	public void setCommonString(String key, String value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		// commit writes synchronously, so a following getOrders already sees this value.
		edit.commit();
	}
	
}
