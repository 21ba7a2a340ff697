/*
 * Gives app code one object per advertising type that passes lifecycle and tracking calls, by
 * reflection, to a provider class chosen by name. getInstance maps the type to a class name
 * through AdvertisementProviderClassMap. It builds that class with its (Activity, boolean)
 * constructor and caches the wrapper in a static map keyed by type, so later calls with the same
 * type reuse it until onDestroy removes it. Each forwarding method looks up the cached wrapper for
 * its type, finds a public method by exact name and parameter types, and invokes it. Any failure
 * is caught and logged, so a provider without a method just skips that call.
 */
package com.sydelix.lcm.advertisementprovider;

import android.app.Activity;

import com.sydelix.lcm.advertisementprovider.util.AdProviderCommon;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdvertisementProvider {
	private static final String TAG = AdvertisementProvider.class.getSimpleName();
	
	private Class<?> clazz;
	private Object instance;
	private String advertisementType;

    /**
     * This map is a map between advertisementType and the advertisement provider class.
     */
    private static Map<String, String> advertisementProviderClassMap;
    /**
     * Shared by all instances and keyed by type; the forwarding methods read from this map rather
     * than from their own fields, so they work only while their type is registered here.
     */
    private static Map<String, AdvertisementProvider> insMap = new HashMap<String, AdvertisementProvider>();
    
    /**
     * Built lazily on first lookup and not synchronized, so two threads calling it first at the
     * same time may each build a map with the same content.
     */
    private static Map<String, String> getAdvertisementProviderClassMap() {
    	if(advertisementProviderClassMap == null) {
    		advertisementProviderClassMap = new AdvertisementProviderClassMap();
    	}
    	return advertisementProviderClassMap;
    }
    
	/**
	 * This method creates an instance of a specific advertisementType if the instance is not created. 
	 * Otherwise, it gets the instance that already created. This method is used for finding the 
	 * instance of the advertisement provider class.
	 * @param advertisementType the name of the specific advertisement provider
	 * @return an instance of the advertisement provider that specified by {@code advertisementType}. 
	 * Return null if instance not found.
	 */
	public static AdvertisementProvider getInstance(Activity activity, String advertisementType) {
		// Reloads the debug and info flags on every call, before the APLog.d call below.
		APLog.init(activity);

    	AdvertisementProvider result = null;
    	// Builds only when nothing is cached for this type; a cached entry is returned as is, even
    	// when a different Activity is passed.
    	if(advertisementType == null || insMap == null || insMap.get(advertisementType) == null) {
    		try {
        		boolean isSandbox = AdProviderCommon.isSandbox(activity);
        		// An unknown type gives a null class name, so Class.forName throws and the catch
        		// below leaves the map unchanged.
        		String className = getAdvertisementProviderClassMap().get(advertisementType);
        		APLog.d(TAG, "className=" + className);
        		
    			@SuppressWarnings("rawtypes")
				Class clazz = Class.forName(className);
    			@SuppressWarnings("unchecked")
				Constructor<?> ctor = clazz.getConstructor(Activity.class, boolean.class);
    			
    			AdvertisementProvider inst = new AdvertisementProvider();
            	inst.advertisementType = advertisementType;
            	inst.clazz = clazz;
            	
    			// The wrapper is stored only after construction succeeds; if newInstance throws,
    			// nothing is cached.
    			Object newInstance = ctor.newInstance(activity, isSandbox);
            	
            	inst.instance = newInstance;
				insMap.put(advertisementType, inst);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	// After a failure this lookup finds no entry, so null is returned and callers must
        	// check for it.
        	result = insMap.get(advertisementType);
    	} else {
    		result = insMap.get(advertisementType);
    	}

		return result;
    }
	
	public void onPause(Activity activity) {
		APLog.i(TAG, "onPause");
		try {
			// getMethod finds only public methods whose parameters are exactly (Activity); once
			// onDestroy has removed the type, insMap.get returns null and the resulting
			// NullPointerException is also caught here.
			@SuppressWarnings("unchecked")
			Method method = insMap.get(advertisementType).clazz.getMethod("onPause", Activity.class);
			method.invoke(insMap.get(advertisementType).instance, activity);
		} catch (Exception e) {
			APLog.e(TAG, "No method onPause found." + "\n" + e.toString());
		}
	}

	public void onResume(Activity activity) {
		APLog.i(TAG, "onResume");
		try {
			@SuppressWarnings("unchecked")
			Method method = insMap.get(advertisementType).clazz.getMethod("onResume", Activity.class);
			method.invoke(insMap.get(advertisementType).instance, activity);
		} catch (Exception e) {
			APLog.e(TAG, "No method onResume found." + "\n" + e.toString());
		}
	}
	
	public void trackEvent(Activity activity, String event, JSONObject params) {
		APLog.i(TAG, "trackEvent()"
				+ " event=" + event
				+ " json=" + params);
		try {
			@SuppressWarnings("unchecked")
			Method method = insMap.get(advertisementType).clazz.getMethod(
					AdvertisementProviderClassMap.TRACK_EVENT_METHOD_NAME, Activity.class, String.class, JSONObject.class);
			// The event name and params pass through unchanged; each provider decides which event
			// names it acts on.
			method.invoke(insMap.get(advertisementType).instance, activity, event, params);
		} catch (Exception e) {
			APLog.e(TAG, "No method " + AdvertisementProviderClassMap.TRACKING_PURCHASE_METHOD_NAME + " found", e);
		}
	}
	
	public void init(Activity activity, JSONObject params) {
		APLog.i(TAG, "init()"
				+ ". json=" + params);
		try {
			@SuppressWarnings("unchecked")
			Method method = insMap.get(advertisementType).clazz.getMethod(
					AdvertisementProviderClassMap.INIT_METHOD_NAME, Activity.class, JSONObject.class);
			method.invoke(insMap.get(advertisementType).instance, activity, params);
		} catch (Exception e) {
			APLog.e(TAG, "No method " + AdvertisementProviderClassMap.INIT_METHOD_NAME + " found", e);
		}
	}

	public void onLogin(Activity activity, String userid) {
	}
	
	public void onLogin(String userid) {
		APLog.i(TAG, "onlogin: userid="+userid);
		try {
			@SuppressWarnings("unchecked")
			Method method = insMap.get(advertisementType).clazz.getMethod(AdvertisementProviderClassMap.TALKINGDATA_ONLOGIN, String.class);
			method.invoke(insMap.get(advertisementType).instance, userid);
		} catch (Exception e) {
			APLog.e(TAG, "No method onlogin found", e);
		}
		
	}
	
	public void onDestroy(Activity activity){
		APLog.i(TAG, "onDestroy()");
		// Only drops the cached wrapper and does not invoke the provider's own onDestroy; the next
		// getInstance for this type builds a fresh provider.
		insMap.remove(advertisementType);
	}

	/**
	 * Keys for getInstance; each must equal a key in AdvertisementProviderClassMap exactly,
	 * including case.
	 */
	public class AdType {
    	public static final String APPSFLYER = "appsflyer";
    	public static final String FACEBOOK  = "facebook";
    	public static final String TAPJOY    = "tapjoy";
    	public static final String FOX       = "fox";
    	public static final String  ADJUST    = "adjust";
    	public static final String MAT       = "metaps";
    	public static final String ADBRIX    = "adbrix";
    	public static final String TALKINGDATA  = "TalkingData";
    } 
}
