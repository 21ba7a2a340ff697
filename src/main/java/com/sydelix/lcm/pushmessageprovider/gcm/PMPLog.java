/*
 * Wraps android.util.Log with a switch per level, held in static fields. Warning and error output
 * is on by default. Debug and info start off and are switched together by init, which must run
 * before they produce any output.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class PMPLog {

	private static boolean debug = false;
	private static boolean warning = true;
	private static boolean error = true;
	private static boolean info = false;

	public final static String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
	public final static String DEBUG_MODE = "lcm_debug_mode";

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable e) {
		if (debug) {
			Log.d(tag, msg, e);
		}
	}

	public static void e(String tag, String msg) {
		if (error) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		if (error) {
			Log.e(tag, msg, throwable);
		}
	}

	public static void i(String tag, String msg) {
		if (info) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable throwable) {
		if (info) {
			Log.i(tag, msg, throwable);
		}
	}

	/**
	 * Get debug mode from the shared preferences named dena_lcm_debug_log.cfg,
	 * or from the 'debugLog' meta-data if it is not set there.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// A non-empty preference value takes precedence over the manifest. parseBoolean accepts
		// "true" in any case, so "TRUE" turns logging on while "yes" turns it off.
		String debugModeString = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE).getString(DEBUG_MODE, "");
		boolean isDebug = false;
		try {
			if (!TextUtils.isEmpty(debugModeString)) {
				isDebug = Boolean.parseBoolean(debugModeString);
				Log.e("PMPLog", "debug mode:" + isDebug);
			} else {
				// Falls back to the boolean meta-data "debugLog" from the manifest; a missing key
				// reads as false.
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (info != null && info.metaData != null) {
					isDebug = info.metaData.getBoolean("debugLog");
				} else {
					Log.e("PMPLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
					isDebug = false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On this exception isDebug stays false, so debug and info are turned off.
			Log.e("LCMPMPLog Log", "no debug log");
		}
		// Only debug and info change here; warning and error keep their initial values.
		debug = isDebug;
		info = isDebug;
	}

	public static void w(String tag, String msg) {
		if (warning) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable throwable) {
		if (warning) {
			Log.w(tag, msg, throwable);
		}
	}
}
