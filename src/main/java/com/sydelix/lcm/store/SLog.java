package com.sydelix.lcm.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Simple wrapper for Log
 * 
 */
public class SLog {

    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";

    public static final String DEBUG_MODE = "lcm_debug_mode";

    /**
     * Debug and info start off and warning and error on; only init changes any of them.
     */
    private static boolean debug = false;

    private static boolean warning = true;

    private static boolean error = true;

    private static boolean info = false;

    /**
     * <p>
     * Send a log with DEBUG level.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * <p>
     * Send a log with DEBUG level, and include thrown info in the log.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param thr
     *            An exception to log
     */
    public static void d(String tag, String msg, Throwable thr) {
        if (debug) {
            Log.d(tag, msg, thr);
        }
    }

    /**
     * <p>
     * Send a log with ERROR level.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    /**
     * <p>
     * Send a log with ERROR level, and include thrown info in the log.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param thr
     *            An exception to log
     */
    public static void e(String tag, String msg, Throwable thr) {
        if (error) {
            Log.e(tag, msg, thr);
        }
    }

    /**
     * <p>
     * Send a log with INFO level.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    /**
     * <p>
     * Send a log with INFO level, and include thrown info in the log.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param thr
     *            An exception to log
     */
    public static void i(String tag, String msg, Throwable thr) {
        if (info) {
            Log.i(tag, msg, thr);
        }
    }

    /**
     * Sets the debug and info switches from the stored setting or the manifest; both stay off
     * until this runs.
     */
    public static void init(Context context) {
        SharedPreferences sf = context.getSharedPreferences(SLog.DEBUG_CONFIG_NAME,
                Context.MODE_PRIVATE);
        // An empty stored value means no override, so the manifest decides; any non-empty value
        // takes priority over the manifest.
        String s = sf.getString(SLog.DEBUG_MODE, "");
        boolean isDebug = false;
        try {
            if (TextUtils.isEmpty(s)) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // A missing "debugLog" key reads as false, so debug output stays off unless
                    // the manifest sets it to true.
                    isDebug = applicationInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("SLog",
                            "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            } else {
                // Only "true" in any letter case turns debug on; every other non-empty value, such
                // as "1" or "yes", turns it off.
                isDebug = Boolean.parseBoolean(s);
                // Logged at error level so the override shows even while debug output is off.
                Log.e("SLog", "debug mode:" + isDebug);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package info can't be found, isDebug stays false and debug and info are
            // switched off.
            Log.e("SLog", "no debug log");
        }
        // Only debug and info follow the setting; warning and error keep their values, which start
        // as true.
        debug = isDebug;
        info = isDebug;

    }

    /**
     * <p>
     * Send a log with WARN level.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    /**
     * <p>
     * Send a log with WARN level, and include thrown info in the log.
     * </p>
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class
     *            or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param thr
     *            An exception to log
     */
    public static void w(String tag, String msg, Throwable thr) {
        if (warning) {
            Log.w(tag, msg, thr);
        }
    }
}
