package com.sydelix.lcm.socialprovider.cellphone.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sydelix.lcm.socialprovider.facebook.SPLog;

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

    /**
     * The first context passed in is kept for good; later calls ignore their argument.
     */
    public static VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    @Override
    public String getAccessToken() {
        String token = null;
        // mContext must be an Activity, as MobileLinkDialog passes it.
        Activity activity = (Activity) mContext;
        Application application = activity.getApplication();

        try {
            // The Application is expected to have a public no-arg getAccessToken(). If the method
            // is missing or the call fails, the token is null.
            Method getAccessTokenMethod = application.getClass().getMethod("getAccessToken");
            token = (String) getAccessTokenMethod.invoke(application);
        } catch (Exception e) {
            SPLog.e(TAG, "getAccessToken error.", e);
        }
        return token;
    }

    @Override
    public void setAccessToken(String accessToken) {
        // Tokens are always read back through getAccessToken().
        SPLog.w(TAG, "no need to setAccessToken. AccessToken is from LCMApplication.");
    }
}
