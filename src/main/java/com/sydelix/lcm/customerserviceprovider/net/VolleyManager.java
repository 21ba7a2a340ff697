/*
 * Adapts the shared HTTP manager so the access token is read from the host Application rather than
 * stored here. A single instance keeps the context given on first use.
 */
package com.sydelix.lcm.customerserviceprovider.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sydelix.lcm.customerserviceprovider.CSLog;

import java.lang.reflect.Method;

public class VolleyManager extends com.sydelix.lcm.net.http.VolleyManager {
    private VolleyManager(Context context) {
        super(context);
    }

    private static VolleyManager instance;
    private final static String TAG = VolleyManager.class.getSimpleName();

    public static VolleyManager getInstance(Context context) {
        // Later contexts are ignored once the instance exists.
        if (instance == null)
            instance = new VolleyManager(context);
        return instance;
    }

    @Override
    public String getAccessToken() {
        // Assumes the manager's context is an Activity; any other context type fails this cast,
        // which sits outside the try.
        Activity activity = (Activity) mContext;
        Application application = activity.getApplication();
        String token = null;
        try {
            // Looks up a public no-argument getAccessToken on the Application's runtime class. If
            // it is absent or the call fails, the error is logged and null is returned.
            Method method = application.getClass().getMethod("getAccessToken");
            token = (String) method.invoke(application);
        } catch (Exception e) {
            CSLog.e(TAG, "getAccessToken error.", e);
        }
        return token;
    }

    @Override
    public void setAccessToken(String accessToken) {
        // Not calling super means no token is ever stored by this manager.
        CSLog.w(TAG, "no need to setAccessToken. AccessToken is from LCMApplication.");
        // do nothing.do not step into parents
    }
}
