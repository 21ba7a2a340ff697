/*
 * Holds an lid and a status, which Gson fills by field name through reflection when it parses a
 * JSON object.
 */
package com.sydelix.lcm.sdk.user;

import com.sydelix.lcm.sdk.LCMLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class IdBean {
	private static final String TAG = IdBean.class.getSimpleName();
	
	private long lid;
	private int status;
	
	/**
	 * Gson returns null for null or empty input, and throws JsonSyntaxException for malformed
	 * JSON.
	 */
	public static IdBean parseFromJson(String json){
		LCMLog.d(TAG, "parseFromJson json="+json);
		GsonBuilder gsonb = new GsonBuilder();    
		gsonb.setDateFormat("yyyy-MM-dd'T'hh:mm:ss");  
		Gson gson = gsonb.create();
		return gson.fromJson(json, IdBean.class);
	}

	public long getLid() {
		return lid;
	}

	public int getStatus() {
		return status;
	}

	public void setLid(long id) {
		this.lid = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String toString(){
		return "{lid:"+lid+", status:"+status+"}";
	}
}
