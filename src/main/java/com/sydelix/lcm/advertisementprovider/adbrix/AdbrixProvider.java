/*
 * Adapts the IgawCommon and IgawAdbrix SDK to the reflective calls made by AdvertisementProvider:
 * the (Activity, boolean) constructor, init, onPause, onResume and trackEvent. init starts the SDK
 * and registers a deferred-link listener that opens each received URL as a browsable VIEW intent.
 * onResume starts the SDK session and onPause ends it. trackEvent routes two event names to
 * purchase reporting or to a level cohort.
 */
package com.sydelix.lcm.advertisementprovider.adbrix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.interfaces.DeferredLinkListener;

import org.json.JSONObject;

public class AdbrixProvider {
	private static final String TRACK_PURCHASE = "trackPurchase";
	private static final String TRACK_LEVEL = "trackLevel";
	
	private final static String TAG = AdbrixProvider.class.getSimpleName();
	
	/**
	 * isSandbox is accepted to fit the reflective constructor signature but is not used; only the
	 * logging flags are loaded.
	 */
	public AdbrixProvider(Activity activity, boolean isSandbox) {
		AdbrixLog.init(activity);
	}
	
	public void init(final Activity activity, JSONObject params) {
		AdbrixLog.i(TAG, "init");
		IgawCommon.startApplication(activity);
		IgawCommon.setDeferredLinkListener(activity, new DeferredLinkListener() {
			@Override
			public void onReceiveDeeplink(String deepLinkUrl) {
				try {
					AdbrixLog.i(TAG, "Facebook Deeplink:" + deepLinkUrl);
					// If no installed activity can handle the URL, startActivity throws; the catch
					// logs it so the SDK callback does not fail.
					Intent launchApplication = new Intent(Intent.ACTION_VIEW);
					launchApplication.addCategory(Intent.CATEGORY_BROWSABLE);
					launchApplication.setData(Uri.parse(deepLinkUrl));
					activity.startActivity(launchApplication);
				} catch (Exception e) {
					AdbrixLog.e(TAG, e.getMessage(), e);
					e.printStackTrace();
				}
			}
		});
	}
	
	public void onPause(Activity activity){
		IgawCommon.endSession();
	}
	
	public void onResume(Activity activity){
		IgawCommon.startSession(activity);
	}
	
	public void onDestroy(Activity activity) {
		IgawCommon.endSession();
	}
	
	public void trackEvent(final Activity activity, String event, JSONObject params) {
		// Event names other than these two constants are ignored without logging.
		if (TRACK_PURCHASE.equals(event)) {
			trackingPurchase(activity, params);
		} else if (TRACK_LEVEL.equals(event)) {
			trackLevel(params);
		}
	}
	
	private void trackingPurchase(Activity activity, JSONObject params) {
		AdbrixLog.i(TAG, "adbrix track purchase");
		// Missing keys fall back to the org.json defaults: NaN for revenue, 0 for quantity and an
		// empty string for the text fields.
		double revenue = params.optDouble("revenue");
		String orderId = params.optString("orderId");
		String currency = params.optString("currency");
		int quantity = params.optInt("quantity"); 
		String storeType = params.optString("storeType");
		String productId = params.optString("productId");
		String productName = params.optString("sku");
	    // The sku value is reported as the product name, and the currency code is turned into the
	    // SDK's currency value before the call.
	    IgawAdbrix.purchase(activity, orderId, productId, productName, 
	    		revenue, quantity, IgawCommerce.Currency.getCurrencyByCurrencyCode(currency), storeType);
	}
	
	private void trackLevel(JSONObject params) {
		AdbrixLog.i(TAG, "trackLevel json:" + params);
		if(params != null){
			int level = params.optInt("roleLevel");
			AdbrixLog.i(TAG, "level:" + level);
			// Only exactly level 5 sets cohort 1, storing the whole params JSON as its value;
			// roleLevel 4 or 6, or a missing key read as 0, does nothing.
			if(level == 5) {
				IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_1, params.toString());
			}
		} else {
			AdbrixLog.e(TAG, "trackLevel json is null");
		}
	}
	
}
