/*
 * Gates android.util.Log by level through static flags: warnings and errors always print, while
 * debug and info stay off unless init turns both on. init first reads the "lcm_debug_mode" string
 * from a private preferences file and falls back to the boolean manifest meta-data "debugLog" only
 * when that string is empty.
 */
package com.sydelix.lcm.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class LCMLog {

	public static final String DEBUG_MODE = "lcm_debug_mode";
	public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";

	private static boolean debug = false;
	private static boolean warning = true;
	private static boolean info = false;
	private static boolean error = true;

	public static void d(String tag, String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}

	public static void d(String tag, String message, Throwable tr) {
		if (debug) {
			Log.d(tag, message, tr);
		}
	}

	public static void e(String tag, String message) {
		if (error) {
			Log.e(tag, message);
		}
	}

	public static void e(String tag, String message, Throwable tr) {
		if (error) {
			Log.e(tag, message, tr);
		}
	}

	public static void i(String tag, String message) {
		if (info) {
			Log.i(tag, message);
		}
	}

	public static void i(String tag, String message, Throwable tr) {
		if (info) {
			Log.i(tag, message, tr);
		}
	}

	public static void init(Context context) {
		SharedPreferences pref = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
		String debugStr = pref.getString(DEBUG_MODE, "");

		boolean isDebug = false;
		try {
			if (!TextUtils.isEmpty(debugStr)) {
				// Any value other than "true", ignoring case, parses to false, so a non-empty
				// preference overrides the manifest either way.
				isDebug = Boolean.parseBoolean(debugStr);
				Log.e("LCMLog", "debug mode:" + isDebug);
			} else {
				final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					// getBoolean returns false when the key is absent or holds a non-boolean
					// value.
					isDebug = ai.metaData.getBoolean("debugLog");
				} else {
					Log.e("LCMLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
				}
			}
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e("LCMLog", "no debug log");
		}
		// Every path, including a failed package lookup, reaches here, so init always sets debug
		// and info together.
		debug = isDebug;
		info = isDebug;
	}

	public static void w(String tag, String message) {
		if (warning) {
			Log.w(tag, message);
		}
	}

	public static void w(String tag, String message, Throwable tr) {
		if (warning) {
			Log.w(tag, message, tr);
		}
	}
}
