/*
 * Reads a JSON app-info document from a raw resource once, keeps it as a static string map, and
 * answers lookups such as the sandbox check from that map. isSandbox calls loadAppInfo, which
 * fills the map through getAppInfoFromRaw and jsonString2HashMap only while the map is empty. The
 * map is shared by all callers and is not synchronized.
 */
package com.sydelix.lcm.advertisementprovider.util;

import android.app.Activity;
import android.content.Context;

import com.sydelix.lcm.advertisementprovider.APLog;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProviderCommon {
	private static final String TAG = AdProviderCommon.class.getSimpleName();
	private static final String ENCODING = "utf-8";
	/**
	 * Static cache where an empty map means not loaded yet, so a failed or empty read is tried
	 * again on the next call.
	 */
	private static Map<String, String> appInfo = new HashMap<String, String>();

	/**
	 * Get back app info from raw
	 */
	private static String getAppInfoFromRaw(Context context) {
		// An IOException leaves this empty, and an empty string later parses to an empty map.
		String result = "";
		try {
			SPResource resource = SPResource.getInstance(context);
			InputStream in = context.getResources().openRawResource(
					resource.getRaw("appinfo"));
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			result = new String(buffer, ENCODING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Return whether is in sand box or not
	 * 
	 * @return true if server in sandbox or local is sandbox
	 */
	public static boolean isSandbox(Activity gameActivity) {
		loadAppInfo(gameActivity);
		// A missing key gives parseBoolean(null), which is false.
		boolean server = Boolean.parseBoolean(appInfo.get("sandbox")), local = Boolean
				.parseBoolean(appInfo.get("stage"));
		return server || local;
	}

	/**
	 * Translate json string to hash map
	 */
	public static HashMap<String, String> jsonString2HashMap(String jsonString) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> iter = jsonObject.keys();
			String key;
			Object value;
			while (iter.hasNext()) {
				key = String.valueOf(iter.next());
				value = jsonObject.get(key);
				// Each value is cast to String, so JSON values are expected to be strings. Invalid
				// JSON, including an empty string, ends in the catch and returns whatever was
				// added before the error.
				resultMap.put(key, (String) value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * To load app info for advertisement
	 * 
	 * @return app info
	 */
	public static Map<String, String> loadAppInfo(Context context) {
		if (null == appInfo || appInfo.isEmpty()) {
			String resultStr = getAppInfoFromRaw(context);
			APLog.d(TAG, "appInfo: " + resultStr);
			appInfo = jsonString2HashMap(resultStr);
		}
		return appInfo;
	}
}
