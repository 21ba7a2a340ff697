/*
 * Fetches FAQ entries over HTTP through the shared VolleyManager and hands them back grouped by
 * type. A single lazily created instance issues a GET. The JSON response becomes a map from
 * faq_type to a list of question/answer maps. The result, or a VolleyError, reaches the caller
 * only through OnResponseListener.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.net.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fetch faq data from server
 *
 */
public class FaqBusiness {
	private final static String TAG = "FaqBusiness";
	private static FaqBusiness instance;

	private FaqBusiness() {
	}

	/**
	 * The check inside the lock repeats the outer one for callers that waited on it, so only one
	 * instance is kept.
	 */
	public static FaqBusiness getInstance() {
		if (instance == null)
			synchronized (FaqBusiness.class) {
				if (instance == null)
					instance = new FaqBusiness();
			}
		return instance;
	}

	/**
	 * Groups entries by faq_type, keeping server order within each type, and prefixes texts with
	 * "Q: " and "A: ". A missing key or malformed item stops parsing, and onFail then gets a
	 * ParseError. listener must not be null.
	 */
	public void updateData(Context context,final String url,final OnResponseListener listener) {
		// The GET carries an empty JSON object as its body. The context only matters on the first
		// VolleyManager call, which fixes that manager's instance.
		VolleyManager.getInstance(context).onRunHttp(new LCMJsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				CSLog.i(TAG, "fetchData response " + response);
				try {
					// The map's key order is not the server order, since a HashMap is used. For
					// items typed A, B, A, the map holds A with the first and third entries and B
					// with the second.
					HashMap<String, List<HashMap<String, String>>> faqMap = new HashMap<String, List<HashMap<String, String>>>(8);
					JSONArray list = response.getJSONArray("faq_info_list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						String type = item.getString("faq_type");
						if (faqMap.get(type) == null) {
							faqMap.put(type, new ArrayList<HashMap<String, String>>(32));
						}
						HashMap<String, String> hashMap = new HashMap<String, String>(2);
						hashMap.put("question", "Q: " + item.getString("faq_question"));
						hashMap.put("answer", "A: " + item.getString("faq_answer"));
						faqMap.get(type).add(hashMap);
					}
					// An empty faq_info_list still reaches onSuccess, with an empty map.
					listener.onSuccess(faqMap);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFail(new ParseError(e));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CSLog.e(TAG, error.toString());
				// Network and HTTP failures arrive here and are passed on unchanged.
				listener.onFail(error);
			}
		}));
	}

	public static interface OnResponseListener {
		void onSuccess(HashMap<String, List<HashMap<String, String>>> map);
		void onFail(VolleyError error);
	}
}
