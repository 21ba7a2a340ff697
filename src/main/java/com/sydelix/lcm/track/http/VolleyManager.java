/*
 * Keeps its own singleton of the network manager for tracking. It supplies the parent request
 * layer with an access token, which it gets by reflection from the app's Application object.
 */
package com.sydelix.lcm.track.http;

import android.app.Application;
import android.content.Context;

import com.sydelix.lcm.track.TrackLog;

import java.lang.reflect.Method;

public class VolleyManager extends com.sydelix.lcm.net.http.VolleyManager {

    private static VolleyManager volleyManager;

    private VolleyManager(Context context) {
        super(context);
        mContext = context;
    }

    public static VolleyManager getInstance(Context context) {
        if (volleyManager == null) {
            volleyManager = new VolleyManager(context);
        }
        return volleyManager;
    }

    @Override
    public String getAccessToken() {
        String accessToken = null;
        Application application = (Application) mContext.getApplicationContext();
        try {
            // getMethod finds only a public no-argument getAccessToken. If that method is missing
            // or its result is not a String, the error is logged and null is returned.
            Method method = application.getClass().getMethod("getAccessToken", new Class[] {});
            accessToken = (String) method.invoke(application);
        } catch (Exception e) {
            TrackLog.e(TAG, "getStoreAccessToken error.", e);
        }
        return accessToken;
    }
}
