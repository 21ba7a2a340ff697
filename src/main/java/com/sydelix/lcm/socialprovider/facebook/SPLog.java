package com.sydelix.lcm.socialprovider.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Provide logging Utility method which wraps the Android Log class. You can
 * enable debug mode by adding meta-data entry in your AndroidManifest.xml.
 */
public class SPLog {
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

	/**
	 * Warnings and errors are on by default. init only changes debug and info.
	 */
	private static boolean debug = false;
	private static boolean warning = true;
	private static boolean error = true;
	private static boolean info = false;

	/**
	 * Sending a debug message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Debug message
	 */
	public static void d(String tag, String msg) {
		// Callers still build their message strings even when debug output is off.
		if (debug) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Sending a debug message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Debug message
	 * @param tr
	 *            Throwable that you would like to the log out
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (debug) {
			Log.d(tag, msg, tr);
		}
	}

	/**
	 * Sending an error message
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Error Message
	 */
	public static void e(String tag, String msg) {
		if (error) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Sending an error message
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Error Message
	 * @param tr
	 *            Throwable that you would like to the log out
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (error) {
			Log.e(tag, msg, tr);
		}
	}

	/**
	 * Sending an information message
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Debug message
	 */
	public static void i(String tag, String msg) {
		if (info) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Sending an information message
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Debug message
	 * @param tr
	 *            Throwable that you would like to the log out
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (info) {
			Log.i(tag, msg, tr);
		}
	}

	/**
	 * Initialize the debug mode. A value stored in the debug config
	 * preferences takes precedence; otherwise the meta-data debugLog in
	 * AndroidManifest.xml is used. i() follows the same setting as d().
	 *
	 * @param context
	 *            App's context
	 */
	public static void init(Context context) {
        // read from config file
        SharedPreferences preferences = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        // A missing or empty preference falls through to the manifest meta-data.
        String mode = preferences.getString(DEBUG_MODE, "");
        boolean debugEnable = false;
        try {
            if (!TextUtils.isEmpty(mode)) {
                // parseBoolean is true only for "true", ignoring case. Any other non-empty text,
                // for example "yes", turns debug off without checking the manifest.
                debugEnable = Boolean.parseBoolean(mode);
                // Logged at error level so the chosen mode is visible even when debug output is
                // off.
                Log.e(SPLog.class.getSimpleName(),"debug mode:" + debugEnable);
            } else {
                ApplicationInfo applicationInfo = context
                        .getPackageManager().getApplicationInfo(
                                context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // If the debugLog key is absent, getBoolean returns false.
                    debugEnable = applicationInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e(SPLog.class.getSimpleName(), "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, debugEnable keeps its default of false.
            Log.e(SPLog.class.getSimpleName(), "no debug log");
        }
        // These flags are static and shared by every caller of this class. Each init call
        // overwrites the previous setting, and info always matches debug.
        SPLog.debug = debugEnable;
        SPLog.info = debugEnable;
	}

	/**
	 * Sending a warning message
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Warning message
	 */
	public static void w(String tag, String msg) {
		if (warning) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Sending a warning message
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            Warning message
	 * @param tr
	 *            Throwable that you would like to the log out
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (warning) {
			Log.w(tag, msg, tr);
		}
	}
}
