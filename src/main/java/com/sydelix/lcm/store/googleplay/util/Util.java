/*
 * Resolves runtime configuration from a JSON raw resource named "appinfo", cached in a static map
 * the first time a getter needs it. loadAppInfoFromRaw parses that resource through
 * getAppInfoFromRaw and jsonString2HashMap. It then lets non-null "test_env" and "test_sandbox"
 * values from the ChangeEnvSpUtils preferences file override "env" and "sandbox". getEnv and
 * getSandbox normalise those two entries, and getDomain combines them to pick one of six base
 * URLs, caching the choice in a static field. getMetadata separately reads manifest meta-data.
 */
package com.sydelix.lcm.store.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sydelix.lcm.store.googleplay.SLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	private static final String TAG = Util.class.getSimpleName();
	/**
	 * Loaded lazily by the getters below and kept for the life of the process. A later change to
	 * the override preferences is seen only if loadAppInfoFromRaw runs again.
	 */
	private static Map<String, String> appInfo;
	private static final String ENCODING = "utf-8";
	/**
	 * Set once by getDomain and never reset here, so the first environment seen decides the domain
	 * for the rest of the process.
	 */
	private static String domain;

	/**
	 * get environment
	 */
	public static String getEnv(Context context) {
		String env = "live";
		if (appInfo == null) {
			loadAppInfoFromRaw(context);
		}
		// environment
		env = appInfo.get("env");
		// Only "stage" and "dev", in any case, are passed through, lowercased. For example,
		// "STAGE" yields "stage", while "prod", "" or a missing key all yield "live".
		if (!TextUtils.isEmpty(env)
				&& ("stage".equalsIgnoreCase(env) || "dev"
						.equalsIgnoreCase(env))) {
			return env.toLowerCase();
		} else {
			return "live";
		}
	}

	/**
	 * get sandbox mode
	 */
	public static boolean getSandbox(Context context) {
		boolean isSandbox = false;
		String env = "live";
		if (appInfo == null) {
			loadAppInfoFromRaw(context);
		}
		// is sandbox mode
		String sandbox = appInfo.get("sandbox");
		// True only for "true" in any case, so "1", "yes" or a missing key all mean not sandbox.
		if (!TextUtils.isEmpty(sandbox) && "true".equalsIgnoreCase(sandbox)) {
			env = "true";
		} else {
			env = "false";
		}
		isSandbox = Boolean.parseBoolean(env);
		return isSandbox;
	}

	public static Map<String, String> loadAppInfoFromRaw(Context context) {
		// Replaced by the parsed map two lines below, so the static field always points at the
		// newest load.
		appInfo = new HashMap<String, String>();
		String str = getAppInfoFromRaw(context);
		appInfo = jsonString2HashMap(str);
		String env = ChangeEnvSpUtils.getInstance(context).getCommonString(ChangeEnvSpUtils.TEST_ENV);
		String sandbox = ChangeEnvSpUtils.getInstance(context).getCommonString(ChangeEnvSpUtils.TEST_SANDBOX);
		// Overrides win over the resource: with {"env":"live"} in the resource and test_env stored
		// as "stage", getEnv returns "stage".
		if (null != env) {
			appInfo.put("env", env);
		} 
		if (null != sandbox) {
			appInfo.put("sandbox", sandbox);
		} 
		return appInfo;
	}

	public static String getAppInfoFromRaw(Context context) {
		String resString = "";
		try {
			// The resource is looked up by name at run time, so the app using this code supplies
			// its own res/raw/appinfo file.
			int id = context.getResources().getIdentifier("appinfo", "raw",
					context.getPackageName());
			InputStream in = context.getResources().openRawResource(id);
			// The whole resource is read into one buffer sized by available() and decoded as
			// UTF-8.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			resString = EncodingUtils.getString(buffer, ENCODING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resString;
	}

	public static HashMap<String, String> jsonString2HashMap(String jsonStr) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		try {
			// Text that is not a JSON object, including "", throws here and is caught below, so an
			// empty map is returned.
			JSONObject jsonObject = new JSONObject(jsonStr);
			Iterator<String> iterator = jsonObject.keys();
			String key;
			while (iterator.hasNext()) {
				key = String.valueOf(iterator.next());
				// Each value is cast to String, so the resource is expected to hold string values,
				// such as "sandbox":"true" rather than true.
				mMap.put(key, (String) jsonObject.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mMap;
	}

	/**
	 * get sdk version
	 */
	public static String getSDKVersion(Context context) {
		String sdkVersion = null;
		if (appInfo == null) {
			loadAppInfoFromRaw(context);
		}
		// Null when the resource has no "sdkVersion" entry.
		sdkVersion = appInfo.get("sdkVersion");

		return sdkVersion;
	}

	/**
	 * get value of meta-data from AndroidManifest.xml
	 */
	public static Object getMetadata(Activity context, String key) {
		// Falls back to "" for a missing or empty entry and when the package lookup fails.
		Object result = "";
		try {
			Context app = context;
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(app.getPackageName(),
							PackageManager.GET_META_DATA);
			// Returns the raw Bundle value, which can be a number or boolean rather than a string,
			// depending on how the manifest declares it.
			result = appInfo.metaData.get(key);
			if (result == null || "".equals(result)) {
				SLog.e(TAG, "meta-data can not be found. name:" + key
						+ ". Please check your AndroidManifest.xml");
				result = "";
			} else {
				SLog.d(TAG, "get meta-data. name:" + key + ", value:" + result);
			}
		} catch (PackageManager.NameNotFoundException e) {
			SLog.e(TAG,
					"application with the given package name cannot be found on the system. packageName:"
							+ context.getPackageName(), e);
		}

		return result;
	}

	public static String getDomain(Activity context) {
		// Both values are computed on every call, though they matter only while domain is still
		// null.
		boolean isSandbox = getSandbox(context);
		String env = getEnv(context);
		if (domain == null) {
			// Sandbox selects the "sand" host family, and non-sandbox selects the "prod" family.
			// Within each family, "stage" and "dev" pick their own hosts, and anything else falls
			// to the live host.
			if (isSandbox) {
				if ("stage".equalsIgnoreCase(env)) { // sandbox
					domain = "https://store-sand-ap-stage.example";
				} else if ("dev".equalsIgnoreCase(env)) {
					domain = "https://store-sand-ap-dev.example";
				} else {
					domain = "https://store-sand-ap-live.example";
				}
			} else {
				if ("stage".equalsIgnoreCase(env)) { // prod
					domain = "https://store-prod-ap-stage.example";
				} else if ("dev".equalsIgnoreCase(env)) {
					domain = "https://store-prod-ap-dev.example";
				} else {
					domain = "https://store-prod-ap-live.example";
				}
			}
		}

		return domain;
	}

	/**
	 * Holds test overrides for env and sandbox in a preferences file named after the package plus
	 * "_env_change.config".
	 */
	static class ChangeEnvSpUtils {
		private String PREFS_NAME = "env_change.config";
		private Context context;

		public static final String TEST_ENV = "test_env";
		public static final String TEST_SANDBOX = "test_sandbox";
		private static ChangeEnvSpUtils instance;

		private ChangeEnvSpUtils() {
		}

		private ChangeEnvSpUtils(Context context) {
			this.context = context;
			// For example, package com.example.game gives the file
			// "com.example.game_env_change.config".
			PREFS_NAME = context.getPackageName() + "_" + PREFS_NAME;
		}

		/**
		 * The single instance keeps the first Context passed; later calls ignore their argument
		 * and use that first one.
		 */
		public static ChangeEnvSpUtils getInstance(Context context) {
			if (instance == null) {
				// The null check is repeated inside the lock, so two threads racing past the first
				// check create only one instance.
				synchronized (ChangeEnvSpUtils.class) {
					if (instance == null) {
						instance = new ChangeEnvSpUtils(context);
					}
				}
			}
			return instance;
		}

		/**
		 * 通过key,获取sharedPreferences的值
		 * 
		 * @param key
		 * @return
		 */
		public String getCommonString(String key) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
					Activity.MODE_PRIVATE);
			// Null when no override is stored, which loadAppInfoFromRaw treats as keeping the
			// resource value.
			return sp.getString(key, null);
		}

		/**
		 * 通过key,获取sharedPreferences的值
		 * 
		 * @param key
		 *            键
		 * @param defaultValue
		 *            设置默认值，当sp无法获取key的值时，返回default
		 * @return
		 */
		public String getCommonString(String key, String defaultValue) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
					Activity.MODE_PRIVATE);
			return sp.getString(key, defaultValue);
		}

		/**
		 * 存储sharedPreferences的值
		 * 
		 * @param key
		 * @param value
		 */
		public void setCommonString(String key, String value) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
					Activity.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString(key, value);
			// Written synchronously, but a value stored here reaches appInfo only when
			// loadAppInfoFromRaw runs again.
			editor.commit();
		}
	}
}
