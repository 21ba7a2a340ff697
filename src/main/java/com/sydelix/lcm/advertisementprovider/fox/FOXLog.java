package com.sydelix.lcm.advertisementprovider.fox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Log utility for LCM
 */
public class FOXLog {
    private static final String TAG = FOXLog.class.getSimpleName();
    /**
     * All three log classes read the same preferences file and key, so one stored value switches
     * debug logging for FOX, MAT and TalkingData together.
     */
    public final static String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public final static String DEBUG_MODE = "lcm_debug_mode";

    /**
     * Debug and info start off and stay off until init turns them on. Warning and error are never
     * changed here, so they always log.
     */
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    /**
     * Send a {@link #debug} log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a {@link #debug} log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class of the log message.
     * @param result
     *            For debugging, you can place a result to logcat.For example,
     *            in case of the activity onPause state, you enter the Activity
     *            toString().
     */
    public static void d(String tag, String result, Throwable t) {
        if (debug) {
            Log.d(tag, result, t);
        }
        return;
    }

    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (warning) {
            Log.w(tag, msg, t);
        }
    }

    /**
     * Send an {@link #info} log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    /**
     * Send a {@link #info} log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class of the log message.
     * @param result
     *            The message you would like logged.
     */
    public static void i(String tag, String result, Throwable t) {
        if (info) {
            Log.i(tag, result, t);
        }
        return;
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (error) {
            Log.e(tag, msg, t);
        }
    }

    /**
     * Sets debug and info from one switch. A non-empty lcm_debug_mode preference wins over the
     * manifest. Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1" turn
     * logging off. With no preference, the boolean meta-data "debugLog" is read, and it counts as
     * false when absent.
     */
    public static void init(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(
                FOXLog.DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String configuredMode = prefer.getString(FOXLog.DEBUG_MODE, "");
        boolean debugMode = false;
        try {
            if (!TextUtils.isEmpty(configuredMode)) { // use preference settings to debug
                debugMode = Boolean.parseBoolean(configuredMode);
                // Logged at error level because debug and info are still off at this point.
                Log.e(TAG, "debug mode:" + debugMode);
            } else {
                PackageManager pm = ctx.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    debugMode = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e(
                            TAG,
                            "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be looked up, debugMode keeps its false default.
            Log.e(TAG, "no debug log");
        }
        // Both flags are assigned after the try, so a failed lookup turns them off rather than
        // keeping an earlier value.
        debug = debugMode;
        info = debugMode;
    }
}
