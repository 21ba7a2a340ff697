package com.sydelix.lcm.advertisementprovider.fox;

import android.app.Activity;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;

import org.json.JSONObject;

/**
 *
 * The Provider of Fox.
 * <p>
 * Sends conversions, sessions and purchase events to Fox.
 * <p>
 */
public class FOXProvider {
    private AdManager adManager;
    private static final String TAG = FOXProvider.class.getSimpleName();
    private static final String TRACK_PURCHASE = "trackPurchase";

    /**
     * Only configures FOXLog. The AdManager is created later, in init.
     */
    public FOXProvider(Activity activity, boolean sandbox) {
        FOXLog.init(activity);
        FOXLog.i(TAG, "FOXProvider create");
    }

    public void init(Activity activity, JSONObject json) {
        FOXLog.i(TAG, "init/json=" + json);
        // adManager stays null until init runs. onResume checks for this.
        adManager = new AdManager(activity);
        //conversion tracking initialization
        adManager.sendConversion("default");
    }

    public void onResume(Activity activity) {
        FOXLog.i(TAG, "onResume");
        // Before init, the re-engagement conversion is skipped, but the session start below is
        // still sent.
        if (adManager != null) {
            adManager.sendReengagementConversion(activity.getIntent());
        }
        //launch send
        AnalyticsManager.sendStartSession(activity);
    }

    public void trackEvent(Activity activity, String event, JSONObject json) {
        FOXLog.i(TAG, "trackeEvent/event=" + event + "  json=" + json);
        // Only the "trackPurchase" event is forwarded. Other event names are logged and dropped.
        if (TRACK_PURCHASE.equals(event)) {
            trackingPurchase(activity, json);
        }
    }

    private void trackingPurchase(Activity activity, JSONObject json) {
        FOXLog.i(TAG, "fox track purchase");
        // A null payload sends nothing. Missing keys take the opt defaults: revenue is NaN,
        // quantity is 0 and strings are "".
        if (json != null) {
            double revenue = json.optDouble("revenue");
            String orderId = json.optString("orderId");
            String affcode = json.optString("affcode");
            String currency = json.optString("currency");
            int quantity = json.optInt("quantity");
            String sku = json.optString("sku");
            String productId = json.optString("productId");
            String storeType = json.optString("storeType");
            AnalyticsManager.sendEvent(activity, "purchase", //event action
                    productId,//Name of an item purchased in this event
                    storeType,//store method
                    orderId,//In-app purchase Unique transaction ID assigned
                    sku,//SKU
                    affcode,//reporting code for Partner Program
                    revenue,//amount paid during this event
                    quantity,//quantity of items purchased
                    currency);//currency code
        }
    }
}
