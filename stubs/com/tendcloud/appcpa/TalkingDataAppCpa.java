// Stand-in for TalkingData's com.tendcloud.appcpa.TalkingDataAppCpa (the TalkingData ad tracking service
// is not served here): each call is kept in events and logged; nothing is sent.
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TalkingDataAppCpa {

    private static final String TAG = TalkingDataAppCpa.class.getSimpleName();

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appId, String channelId) {
        record("init " + context.getPackageName() + " " + appId + " " + channelId);
    }

    public static void onLogin(String accountId) {
        record("onLogin " + accountId);
    }

    private static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
