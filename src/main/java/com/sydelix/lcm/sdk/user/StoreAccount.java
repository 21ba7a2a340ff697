/*
 * Plain holder for a store account's type, user id, credential, source, device token and
 * advertising id, read and written through getters and setters that make no checks, so any field
 * may be null.
 */
package com.sydelix.lcm.sdk.user;

public class StoreAccount {
	
	private String storeType;
	private String storeUserId;
	private String storeCredential;
	private String from;
	private String deviceToken;
	private String advertisingId;
	
	public String getAdvertisingId() {
		return advertisingId;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public String getFrom() {
		return from;
	}
	public String getStoreCredential() {
		return storeCredential;
	}
	public String getStoreType() {
		return storeType;
	}
	public String getStoreUserId() {
		return storeUserId;
	}
	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setStoreCredential(String storeCredential) {
		this.storeCredential = storeCredential;
	}
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	public void setStoreUserId(String storeUserId) {
		this.storeUserId = storeUserId;
	}
	
	/**
	 * Prints all six fields, storeCredential included, in a brace form with unquoted values; null
	 * fields print as null, so the output is not valid JSON.
	 */
	public String toString(){
		return "{advertisingId:"+advertisingId+", storeType:"+storeType+", storeUserId:"+storeUserId
				+", deviceToken:"+deviceToken+", from:"+from+", storeCredential:"+storeCredential+"}";
	}
}
