// Stand-in for Tune's com.tune.Tune (the Tune ad tracking service is not served here): each call is kept
// in events and logged; nothing is sent. getInstance gives the instance that init made.
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tune {

    private static final String TAG = Tune.class.getSimpleName();

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static Tune instance;

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune();
        record("init " + context.getPackageName() + " " + advertiserId + " " + conversionKey);
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void setReferralSources(Activity activity) {
        record("setReferralSources " + activity.getCallingPackage());
    }

    public void measureSession() {
        record("measureSession");
    }

    public void measureEvent(TuneEvent event) {
        record("measureEvent " + event);
    }

    public void setAndroidId(String androidId) {
        record("setAndroidId " + androidId);
    }

    public void setDeviceId(String deviceId) {
        record("setDeviceId " + deviceId);
    }

    public void setMacAddress(String macAddress) {
        record("setMacAddress " + macAddress);
    }

    private static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
