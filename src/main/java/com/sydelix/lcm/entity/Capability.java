/*
 * Holds one snapshot of app, SDK, device, network and locale values as plain fields with getters
 * and setters. parseFromJson builds an instance with Gson, which fills the fields by reflection.
 * No naming policy is set, so each JSON key matches the field of the same name. toJson, inherited
 * from BaseEntity, goes the other way with the same names. A key missing from the input leaves its
 * field at the Java default: null for strings, false for sandbox and stage, and 0 for the sizes
 * and timeZoneOffset.
 */
package com.sydelix.lcm.entity;

import com.sydelix.lcm.sdk.LCMLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Capability extends BaseEntity {
    /**
     * Log tag for parseFromJson; inside this class it hides BaseEntity's public TAG.
     */
    private final static String TAG = Capability.class.getSimpleName();
	/**
	 * Both flags are primitive booleans, so an absent key reads as false rather than as unset.
	 */
	private boolean sandbox;
	private boolean stage;
	private String env;
	private String appVersion;
	private String sdkVersion;
	private String deviceToken;
	private String osVersion;
	private String bundleId;
	private String carrier;
	private String androidId;
	private String manufacturer;
	private String deviceName;
	/**
	 * Width and height are ints, so Gson fails the parse on a JSON value with a fraction or one
	 * beyond int range.
	 */
	private int deviceWidth;
	private int deviceHeight;
	private String networkType;
	private String idfa;
	private String advertisingId;
	private String imei;
	private String imsi;
	private String mac;
	private String locale;
	private String apiProvider;
	private String storeType;
	private String affcode;
	private String activeCodeM;
	private String productId;
	private String region;
	private String signatureSHA1;
	private String timeZoneName;
	/**
	 * No unit conversion happens here; the value is kept exactly as parsed or set.
	 */
	private long timeZoneOffset;
	private String googleClientId;


	
	/**
	 * Returns null for null input, and Gson throws JsonSyntaxException for malformed JSON. Unknown
	 * keys are ignored. The full input string is written to the debug log before parsing.
	 */
	public static Capability parseFromJson(String json){
		LCMLog.d(TAG, "parseFromJson json=" + json);
		GsonBuilder gb = new GsonBuilder();
        // Capability has no Date fields, so this format only keeps the Gson setup the same as in
        // BaseEntity.toJson.
        gb.setDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        Gson gson = gb.create();
		return gson.fromJson(json, Capability.class);
	}

	

	public boolean isSandbox() {
		return sandbox;
	}

	public boolean isStage() {
		return stage;
	}

	public String getEnv() {
		return env;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getIdfa() {
		return idfa;
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMac() {
		return mac;
	}

	public String getLocale() {
		return locale;
	}

	public String getApiProvider() {
		return apiProvider;
	}

	public String getStoreType() {
		return storeType;
	}

	public String getAffcode() {
		return affcode;
	}

	public String getActiveCodeM() {
		return activeCodeM;
	}

	public String getProductId() {
		return productId;
	}

	public String getRegion() {
		return region;
	}

	public String getSignatureSHA1() {
		return signatureSHA1;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}

	public long getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public String getGoogleClientId() {
		return googleClientId;
	}
	
	/**
	 * Setters store any value as given, null included, and the getters return it unchanged.
	 */
	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public void setStage(boolean stage) {
		this.stage = stage;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceWidth(int deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public void setDeviceHeight(int deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setApiProvider(String apiProvider) {
		this.apiProvider = apiProvider;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public void setAffcode(String affcode) {
		this.affcode = affcode;
	}

	public void setActiveCodeM(String activeCodeM) {
		this.activeCodeM = activeCodeM;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setSignatureSHA1(String signatureSHA1) {
		this.signatureSHA1 = signatureSHA1;
	}

	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}

	public void setTimeZoneOffset(long timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	public void setGoogleClientId(String googleClientId) {
		this.googleClientId = googleClientId;
	}
}
