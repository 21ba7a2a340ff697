package com.sydelix.lcm.http;

import android.content.Context;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMLog;

/**
 * Takes the access token from the LCMApplication instead of keeping its own copy.
 */
public class VolleyManager extends com.sydelix.lcm.net.http.VolleyManager {
	private static VolleyManager instance;
	
	private LCMApplication application;
	
	private VolleyManager(Context context) {
		super(context);
	}

	/**
	 * The context from the first call is kept. Contexts passed later are ignored.
	 */
	public static VolleyManager getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyManager(context);
		}

		return instance;
	}

	@Override
	public String getAccessToken() {
        if (application == null) {
            if (mContext != null) {
                // Throws ClassCastException if the application class is not an LCMApplication. The
                // result is cached for later calls.
                application = (LCMApplication) mContext.getApplicationContext();
            }else{
            	LCMLog.w(TAG, "mContext is null. Skip create LCMApplication.");
            }
        }
        // Without an application, whatever accessToken already held is returned unchanged.
        if (application != null) {
            accessToken = application.getAccessToken();
        }
        return accessToken;
	}

	@Override
	public void setAccessToken(String accessToken) {
		// Has no effect. The token only changes through the application.
		LCMLog.w(TAG, "no need to setAccessToken. AccessToken is from LCMApplication.");
	}
}
