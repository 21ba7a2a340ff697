/*
 * Holds the fixed mapping from each AdvertisementProvider.AdType key to the fully qualified
 * provider class that AdvertisementProvider loads by reflection, and the method names it looks up
 * on those classes.
 */
package com.sydelix.lcm.advertisementprovider;

import java.util.HashMap;

/**
 * This class is a Map between advertisement provider type and advertisement provider class.
 *
 */
public class AdvertisementProviderClassMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These names must match public methods on the provider classes exactly, because getMethod
	 * fails on any difference in name or parameter types.
	 */
	public static final String INIT_METHOD_NAME = "init";
	public static final String TRACKING_PURCHASE_METHOD_NAME = "trackingPurchase";
	public static final String TRACK_EVENT_METHOD_NAME = "trackEvent";
	public static final String TALKINGDATA_ONLOGIN = "onLogin";
	
	/**
	 * AdbrixProvider compares against its own strings, which must equal these.
	 */
	public static class TrackEvent {
		public static final String TRACK_PURCHASE = "trackPurchase";
		public static final String TRACK_LEVEL = "trackLevel";
	}
	
	/**
	 * Lookups are case-sensitive, so the TalkingData key matches only that exact spelling; adding
	 * a provider needs both an AdType constant and an entry here.
	 */
	public AdvertisementProviderClassMap() {
		super();
		put(AdvertisementProvider.AdType.TAPJOY, "com.sydelix.lcm.advertisementprovider.tapjoy.TapjoyAdProvider");
		put(AdvertisementProvider.AdType.FACEBOOK, "com.sydelix.lcm.advertisementprovider.facebook.FacebookAdProvider");
		put(AdvertisementProvider.AdType.APPSFLYER, "com.sydelix.lcm.advertisementprovider.appsflyer.AppsFlyerAdProvider");
		put(AdvertisementProvider.AdType.ADJUST, "com.sydelix.lcm.advertisementprovider.adjust.AdjustAdProvider");
		put(AdvertisementProvider.AdType.MAT, "com.sydelix.lcm.advertisementprovider.mat.MATAdProvider");
		put(AdvertisementProvider.AdType.ADBRIX, "com.sydelix.lcm.advertisementprovider.adbrix.AdbrixProvider");
		put(AdvertisementProvider.AdType.FOX, "com.sydelix.lcm.advertisementprovider.fox.FOXProvider");
		put(AdvertisementProvider.AdType.TALKINGDATA, "com.sydelix.lcm.advertisementprovider.talkingdata.TalkingDataAdProvider");
    }
}
