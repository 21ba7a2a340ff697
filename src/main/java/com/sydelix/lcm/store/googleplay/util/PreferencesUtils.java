/*
 * Reads and writes single values in one private SharedPreferences file per app, named "lcm_"
 * followed by the package name. Generic getters and setters take any key. The remaining pairs use
 * the fixed keys "utask_spath", "utask_url" and "unfinished_flag" to record a pending
 * transaction's path, its URL, and whether it is still open. Each method opens the file by name on
 * every call, and every setter commits at once, so a written value is visible to the next read
 * with no caching in this class.
 */
package com.sydelix.lcm.store.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

public class PreferencesUtils {

	/**
	 * Public name for a preferences store other than the one this class opens.
	 */
	public static final String SP_ERROR_TRACK_PREF = "lcm_track";
	/**
	 * Built in the constructor from the context's package name; for example, package
	 * com.example.game gives "lcm_com.example.game".
	 */
	private String PREFS_NAME;
	private Context context;
	
	public PreferencesUtils(Context context) {
		this.context = context;
		PREFS_NAME = "lcm_" + context.getPackageName();
	}

	/**
	 * 通过key,获取sharedPreferences的boolean值
	 * 默认值为 false
	 * @param key
	 * @return
	 */
	public boolean getCommonBoolean(String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Absent keys read as false, so this getter cannot tell a stored false from a missing key.
		return sp.getBoolean(key, false);
	}
	
	/**
	 * 通过key,获取sharedPreferences的值
	 * @param key
	 * @return
	 */
	public String getCommonString(String key){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Returns null when the key was never stored.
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
	 * 通过key,获取sharedPreferences的String集合
	 * 默认值为 null
	 * @param key
	 * @return
	 */
	public Set<String> getCommonStringSet(String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Returns null, not an empty set, when the key is absent, so callers must check before
		// iterating.
		return sp.getStringSet(key, null);
	}

	/**
	 * 获取交易*.spath路径
	 * @return
	 */
	public String getUTaskSPath(){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// The key written by setUTaskSPath; the value is null until that has been called.
		return sp.getString("utask_spath", null);
	}
	

	/**
	 * 获取交易url
	 * @return
	 */
	public String getUTaskUrl(){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// The key written by setUTaskUrl; the value is null until that has been called.
		return sp.getString("utask_url", null);
	}
	
	/**
	 * 判断是否有未结束的交易
	 * @return
	 */
	public boolean getUnfinishedTaskFlag(){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Defaults to false, so a store that has never been written reports no open transaction.
		return sp.getBoolean("unfinished_flag", false);
	}

	/**
	 * 存储sharedPreferences的boolean值
	 * @param key
	 */
	public void setCommonBoolean(String key, boolean value)  {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// commit() blocks the calling thread until the write finishes; every setter below does the
		// same.
		editor.commit();
	}

	/**
	 * 存储sharedPreferences的String值
	 * @param key
	 * @param value
	 */
	public void setCommonString(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 存储sharedPreferences的String集合
	 * @param key
	 * @param value
	 */
	public void setCommonStringSet(String key,Set<String> value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The set is stored under the key as a whole, replacing any earlier set.
		editor.putStringSet(key, value);
		editor.commit();
	}
	
	/**
	 * 存储交易*.spath路径
	 * @param spath
	 */
	public void setUTaskSPath(String spath){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("utask_spath", spath);
		editor.commit();
	}
	

	/**
	 * 存储交易url
	 * @param url
	 */
	public void setUTaskUrl(String url){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("utask_url", url);
		editor.commit();
	}

	/**
	 * 设置是否有未结束的交易
	 * @param flag
	 */
	public void setUnfinishedTaskFlag(boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("unfinished_flag", flag);
		// Paired with getUnfinishedTaskFlag; storing false clears the open-transaction marker.
		editor.commit();
	}
	
}
