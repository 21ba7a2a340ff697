package com.sydelix.lcm.advertisementprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * This class is used to print log to the console.
 *
 */
public class APLog {

	/**
	 * AdbrixLog uses the same file name and key, so one stored value switches both loggers.
	 */
	public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
	public static final String DEBUG_MODE = "lcm_debug_mode";

	/**
	 * Enable debug flag
	 */
	private static boolean debug = false;

	/**
	 * Enable warning flag
	 */
	private static boolean warning = true;

	/**
	 * Enable error flag
	 */
	private static boolean error = true;

	/**
	 * Enable info flag
	 */
	private static boolean info = false;

	/**
	 * This method prints debugging information to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg the debugging information to be print
	 */
	public static void d(String tag, String msg) {
		// Debug and info output stay off until init turns them on. Warning and error are never
		// changed, so they always print.
		if (debug) {
			Log.d(tag, msg);
		}
	}

	/**
	 * This method prints debugging information with a specified exception to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg the debugging information to be print
	 * @param t the exception to be print
	 */
	public static void d(String tag, String msg, Throwable t) {
		if (debug) {
			Log.d(tag, msg, t);
		}
	}

	/**
	 * This method prints error messages to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg  the error message to be print
	 */
	public static void e(String tag, String msg) {
		if (error) {
			Log.e(tag, msg);
		}
	}

	/**
	 * This method prints error messages with a specified exception to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg  the error message to be print
	 * @param t the exception to be print
	 */
	public static void e(String tag, String msg, Throwable t) {
		if (error) {
			Log.e(tag, msg, t);
		}
	}

	/**
	 * This method prints information to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg the information to be print
	 */
	public static void i(String tag, String msg) {
		if (info) {
			Log.i(tag, msg);
		}
	}

	/**
	 * This method prints information with a specified exception to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg the information to be print
	 * @param t the exception to be print
	 */
	public static void i(String tag, String msg, Throwable t) {
		if (info) {
			Log.i(tag, msg, t);
		}
	}

	/**
	 * This method prints warnings to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg the error message to be print
	 */
	public static void w(String tag, String msg) {
		if (warning) {
			Log.w(tag, msg);
		}
	}

	/**
	 * This method prints warnings with a specified exception to the console.
	 * @param tag the tag that identifies where the log message to be print
	 * @param msg the error message to be print
	 * @param t the exception to be print
	 */
	public static void w(String tag, String msg, Throwable t) {
		if (warning) {
			Log.w(tag, msg, t);
		}
    }
    
	/**
	 * A non-empty stored value takes priority over the manifest meta-data. Only "true" in any case
	 * enables logging: "TRUE" gives true, but "yes" gives false without checking the manifest.
	 */
	public static void init(Context context){
    	SharedPreferences debugCFG = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
    	String debugMode = debugCFG.getString(DEBUG_MODE, "");
    	boolean enabled = false;
    	
		try {
			if (!TextUtils.isEmpty(debugMode)) {
				enabled = Boolean.parseBoolean(debugMode);
				// This goes through Log.e directly, not the flags, so the result is printed
				// whether it is true or false.
				Log.e("APLog" ,"debug mode:" + enabled);
			} else{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					// getBoolean returns false when the "debugLog" key is absent.
					enabled = ai.metaData.getBoolean("debugLog");
				} else {
					Log.e("APLog" ,"no meta-data 'debugLog' set, please check your AndroidManifest.xml");
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			// An unresolvable package leaves enabled false.
			Log.e("APLog" ,"no debug log");
		}
		// Debug and info are always set together. Each call overwrites the previous result, so a
		// later call can turn them off again.
		APLog.debug = APLog.info = enabled;
	}
}
