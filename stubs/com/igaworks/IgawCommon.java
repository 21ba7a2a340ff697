// Stand-in for IGAWorks' com.igaworks.IgawCommon (the IGAWorks/Adbrix ad tracking service is not served
// here): each call is kept in events and logged; nothing is sent.
package com.igaworks;

import android.content.Context;
import android.util.Log;

import com.igaworks.interfaces.DeferredLinkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawCommon {

    private static final String TAG = IgawCommon.class.getSimpleName();

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void startApplication(Context context) {
        record("startApplication " + context.getPackageName());
    }

    /**
     * No deferred link ever comes: attribution is not served.
     */
    public static void setDeferredLinkListener(Context context, DeferredLinkListener listener) {
        record("setDeferredLinkListener");
    }

    public static void startSession(Context context) {
        record("startSession");
    }

    public static void endSession() {
        record("endSession");
    }

    private static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
