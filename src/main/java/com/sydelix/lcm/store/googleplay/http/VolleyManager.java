/*
 * Lazily created singleton subclass of the shared VolleyManager that keeps no token of its own.
 * getAccessToken calls the hosting Application's public no-argument getAccessToken method by
 * reflection, and setAccessToken only logs a warning.
 */
package com.sydelix.lcm.store.googleplay.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sydelix.lcm.store.googleplay.SLog;

import java.lang.reflect.Method;

/**
 * VolleyManager
 * <p/>
 * Extend com.sydelix.lcm.net.http.VolleyManager to read the access token from the application.
 */
public class VolleyManager extends com.sydelix.lcm.net.http.VolleyManager {
    private static VolleyManager instance;

    private VolleyManager(Context context) {
        super(context);
    }

    public static VolleyManager getInstance(Context context) {
        // This check is not synchronized; the first context passed is kept, and every later
        // context argument is ignored.
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    @Override
    public String getAccessToken() {
        String token = null;
        // The stored context must be an Activity; any other Context makes this cast throw
        // ClassCastException, which lies outside the try block.
        Activity activity = (Activity) mContext;
        Application application = activity.getApplication();

        try {
            Method getAccessTokenMethod = application.getClass().getMethod("getAccessToken");
            token = (String) getAccessTokenMethod.invoke(application);
        } catch (Exception e) {
            SLog.e(TAG, "getStoreAccessToken error.", e);
        }
        return token;
    }

    @Override
    public void setAccessToken(String accessToken) {
        SLog.w(TAG, "no need to setAccessToken. AccessToken is from LCMApplication.");
    }
}
