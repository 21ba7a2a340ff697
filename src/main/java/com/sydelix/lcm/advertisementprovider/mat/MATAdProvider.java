/*
 * Wraps the Tune SDK. The constructor sets MATAPLog's static debug and info flags from the app's
 * preferences or manifest, then init reads the Tune credentials from the "advParams" object, calls
 * Tune.init and hands Tune the device identifiers. onResume reports referral sources and a
 * session, and trackEvent turns a "trackPurchase" JSON payload into a Tune purchase event.
 * Tune.init is called only from init, while onResume, trackEvent and collectDevIdentifiers all go
 * through Tune.getInstance().
 */
package com.sydelix.lcm.advertisementprovider.mat;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 前端投点广告PROVIDER
 * <p>
 * 识别移动终端设备号（Android ID).
 * <p>
 */
public class MATAdProvider {
    private static final String TAG = MATAdProvider.class.getSimpleName();
    private boolean mSandbox;

    /**
     * MATAPLog.init runs first so the info line below is written only when debug logging is
     * enabled; the flags it sets are static and shared by every MATAPLog caller.
     */
    public MATAdProvider(Activity activity, boolean sandbox) {
        MATAPLog.init(activity);
        MATAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + sandbox);
        mSandbox = sandbox;
    }

    public void init(Activity activity, JSONObject json) {
        MATAPLog.i(TAG, "init(). json=" + json);
        // A null activity or json throws before any Tune call, but a json without "advParams" does
        // not throw: an empty object is used instead.
        if (activity == null || json == null) {
            throw new IllegalArgumentException("activity & json can not be null");
        }
        JSONObject options = json.optJSONObject("advParams");
        if (options == null) {
            options = new JSONObject();
        }
        // A missing advParams, advertiserId or conversionKey becomes "" through optString.
        String advertiseId = options.optString("advertiserId");
        String conversionKey = options.optString("conversionKey");
        // Tune.init runs before collectDevIdentifiers, whose setters all go through
        // Tune.getInstance().
        matInit(activity, advertiseId, conversionKey);

        MATAPLog.i(TAG, "MATAdProvider initiate done.");
        collectDevIdentifiers(activity);
        MATAPLog.i(TAG, "MATAdProvider start collecting Device Identifiers.");
    }

    public void onResume(Activity activity) {
        MATAPLog.i(TAG, "onResume");
        // Referral sources are set from the resumed activity before the session is measured.
        Tune.getInstance().setReferralSources(activity);
        Tune.getInstance().measureSession();
    }

    public void onPause(Activity activity) {
        MATAPLog.i(TAG, "onPause");

    }

    public void trackEvent(Activity activty, String event, JSONObject json) {
        MATAPLog.i(TAG, "trackEvent event=" + event + "  json=" + json);
        // Any other event name, or a null json, is ignored without an error, unlike init, which
        // throws on null.
        if ("trackPurchase".equals(event) && json != null) {
            trackPurchase(json);
        }
    }

    private void trackPurchase(JSONObject json) {
        MATAPLog.i(TAG, "tune track purchase");
        // Missing keys fall back to defaults: optDouble gives NaN, optInt gives 0 and optString
        // gives "". So {"revenue":1.99,"quantity":2} sends revenue 1.99, quantity 2 and an empty
        // sku, orderId and currency.
        double revenue = json.optDouble("revenue");
        String orderId = json.optString("orderId");
        String affcode = json.optString("affcode");
        String currency = json.optString("currency");
        int quantity = json.optInt("quantity");
        String storeType = json.optString("storeType");
        String sku = json.optString("sku");
        String productId = json.optString("productId");

        TuneEventItem eventItem = new TuneEventItem(sku);
        // The same revenue is used as unit price, item revenue and event revenue, so revenue 1.99
        // with quantity 2 reports a unit price of 1.99 and item revenue of 1.99, not 3.98.
        eventItem.withUnitPrice(revenue);
        eventItem.withQuantity(quantity);
        eventItem.withRevenue(revenue);
        // Attributes 1 to 5 carry orderId, currency, storeType, productId and affcode, in that
        // order.
        eventItem.withAttribute1(orderId);
        eventItem.withAttribute2(currency);
        eventItem.withAttribute3(storeType);
        eventItem.withAttribute4(productId);
        eventItem.withAttribute5(affcode);

        List<TuneEventItem> eventItemList = new ArrayList<>();
        eventItemList.add(eventItem);

        // The event holds exactly one item, and orderId is also sent as the advertiser reference
        // id.
        TuneEvent event = new TuneEvent("purchase");

        event.withAdvertiserRefId(orderId);
        event.withCurrencyCode(currency);
        event.withRevenue(revenue);
        event.withEventItems(eventItemList);
        Tune.getInstance().measureEvent(event);
    }

    /**
     * The advertiser id and conversion key are passed on unchanged, including as "" when absent.
     */
    private void matInit(Context context, String advertiseId,
                         String conversionKey) {
        MATAPLog.d(TAG, "matInit(). ");
        Tune.init(context, advertiseId, conversionKey);
    }

    private void collectDevIdentifiers(Activity activity) {
        // The Android ID is read twice, once for Tune and once for the log line.
        Tune.getInstance().setAndroidId(
                Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID));//Android ID:
        MATAPLog.i(TAG, "Android id: " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            final String tmDevice = tm.getDeviceId();
            Tune.getInstance().setDeviceId(tmDevice);//DeviceId: Available by adding READ_PHONE_STATE Permission
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE, or on a platform that keeps the id from apps, it is left unset.
            MATAPLog.e(TAG,"cannot get permission to READ_PHONE_STATE");
        }
        //MACAddress(optioal)
        try {
            // Only a NullPointerException is caught here. The MAC address is then left unset,
            // while the Android ID and any device id have already been passed to Tune.
            WifiManager m_WifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or WifiInfo raises the NullPointerException caught below.
            WifiInfo wifiInfo = m_WifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            Tune.getInstance().setMacAddress(macAddress);
        } catch (NullPointerException e) {
            MATAPLog.e(TAG,"cannot get permission to ACCESS_WIFI_STATE");
        }
    }

}
