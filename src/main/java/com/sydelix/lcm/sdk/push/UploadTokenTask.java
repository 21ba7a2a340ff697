package com.sydelix.lcm.sdk.push;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenTask {
	private static String TAG = UploadTokenTask.class.getSimpleName();

	private Application mApplication;
	private String domain;

	private static final String API_UPLOAD_DEVICE_TOKEN_API = "/notification/token";

	private static UploadTokenTask mInstance;

	/**
	 * If HostConfig throws, the exception is only logged and domain stays null until the next
	 * upload reads it again.
	 */
	private UploadTokenTask(Application application) {
		mApplication = application;
		try {
			domain = HostConfig.getInstance().getDomain();
		} catch (LCMException e) {
			e.printStackTrace();
			LCMLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Lazy singleton without synchronization. The application passed on later calls is ignored.
	 */
	public static UploadTokenTask getInstance(Application application) {
		if (mInstance == null) {
			mInstance = new UploadTokenTask(application);
		}
		return mInstance;
	}

	/**
	 * callback must be non-null. It receives exactly one of onSuccess or onError per call,
	 * including when HostConfig is not set or building the JSON body fails.
	 */
	public void uploadDeviceToken(String deviceToken, final OnUploadToken callback) {
		try {
			domain = HostConfig.getInstance().getDomain();
			// The path starts with "/", so domain is expected without a trailing slash.
			String url = domain + API_UPLOAD_DEVICE_TOKEN_API;

			JSONObject requestBody = new JSONObject();
			requestBody.put("deviceToken", deviceToken);

			LCMLog.d(TAG, "uploadDeviceToken. \nurl: " + url + "\nrequestBody: " + requestBody);
			LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST, url, requestBody, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LCMLog.d(TAG, "uploadDeviceToken success. response: " + response);
					callback.onSuccess(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LCMLog.e(TAG, "uploadDeviceToken error", error);
					// VolleyError messages can be null, so onError may receive null.
					callback.onError(error.getMessage());
				}
			});
			VolleyManager.getInstance(mApplication).onRunHttp(request);
		} catch (JSONException | LCMException e) {
			String errorMsg = "uploadDeviceToken error. errorMsg=" + e.getMessage();
			LCMLog.e(TAG, errorMsg, e);
			callback.onError(e.getMessage());
		}
	}

	public interface OnUploadToken {
		void onSuccess(JSONObject jsonObject);
		void onError(String errorMsg);
	}
}
