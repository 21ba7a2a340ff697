/*
 * Extends the shared Volley manager as a process-wide singleton whose access token always comes
 * from LCMApplication rather than from setAccessToken. send joins HostConfig's domain with a path
 * and wraps the callbacks in an LCMJsonObjectRequest. That request logs each request, response and
 * failure, and is handed to onRunHttp.
 */
package com.sydelix.lcm.http;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;

import org.json.JSONObject;

public class VolleyManager extends com.sydelix.lcm.net.http.VolleyManager {
	private static VolleyManager instance;
	
	private LCMApplication application;
	
	private VolleyManager(Context context) {
		super(context);
	}

	public static VolleyManager getInstance(Context context) {
		// Only the first call's context is kept; later calls return the same instance and ignore
		// their argument.
		if (instance == null) {
			instance = new VolleyManager(context);
		}

		return instance;
	}

	@Override
	public String getAccessToken() {
        if (application == null) {
            if (mContext != null) {
                // The application is looked up once and cached. The cast requires the app's
                // Application class to be an LCMApplication; otherwise it throws
                // ClassCastException.
                application = (LCMApplication) mContext.getApplicationContext();
            }else{
            	LCMLog.w(TAG, "mContext is null. Skip create LCMApplication.");
            }
        }
        // Without an application, whatever accessToken already holds is returned, possibly null.
        if (application != null) {
            accessToken = application.getAccessToken();
        }
        return accessToken;
	}

	@Override
	public void setAccessToken(String accessToken) {
		LCMLog.w(TAG, "no need to setAccessToken. AccessToken is from LCMApplication.");
	}

	/**
	 * A failed request, as an LCMError of the type its sender gave.
	 */
	public interface OnError {
		void onError(LCMError error);
	}

	/**
	 * Sends one request to HostConfig's domain plus path; a failure, or a HostConfig not set yet,
	 * reaches onError as an LCMError of the given type (carrying the HTTP status and the server's
	 * message).
	 */
	public void send(int method, final String path, JSONObject body, final LCMError.ErrorType errorType,
					 final Response.Listener<JSONObject> listener, final OnError onError) {
		try {
			String url = HostConfig.getInstance().getDomain() + path;
			LCMLog.d(TAG, path + " request: " + body);
			onRunHttp(new LCMJsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LCMLog.d(TAG, path + " response: " + response);
					listener.onResponse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LCMLog.e(TAG, path + " error", error);
					onError.onError(new LCMError(error, errorType));
				}
			}));
		} catch (LCMException e) {
			LCMLog.e(TAG, e.getMessage(), e);
			// No request was queued, so onError runs directly, before send returns, with an
			// LCMError that carries only the type.
			onError.onError(new LCMError(errorType));
		}
	}
}
