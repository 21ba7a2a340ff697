// Stand-in for FOX's jp.appAdForce.android.AnalyticsManager (the FOX ad tracking service is not served
// here): each call is kept in events and logged; nothing is sent.
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsManager {

    private static final String TAG = AnalyticsManager.class.getSimpleName();

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void sendStartSession(Context context) {
        record("sendStartSession " + context.getPackageName());
    }

    public static void sendEvent(Context context, String eventName, String action, String label, String orderId,
            String sku, String itemName, double price, int quantity, String currency) {
        record("sendEvent " + eventName + " " + action + " " + label + " " + orderId + " " + sku + " " + itemName
                + " " + price + " " + quantity + " " + currency);
    }

    private static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
