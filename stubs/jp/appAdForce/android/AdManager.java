// Stand-in for FOX's jp.appAdForce.android.AdManager (the FOX ad tracking service is not served here):
// each call is kept in events and logged; nothing is sent.
package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdManager {

    private static final String TAG = AdManager.class.getSimpleName();

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final String packageName;

    public AdManager(Context context) {
        packageName = context.getPackageName();
    }

    public void sendConversion(String url) {
        record("sendConversion " + packageName + " " + url);
    }

    public void sendReengagementConversion(Intent intent) {
        record("sendReengagementConversion " + packageName + " " + intent.getData());
    }

    private static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
