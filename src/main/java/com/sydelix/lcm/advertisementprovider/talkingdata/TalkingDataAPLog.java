package com.sydelix.lcm.advertisementprovider.talkingdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Log utility for LCM
 */
public class TalkingDataAPLog {
    private static final String TAG = TalkingDataAPLog.class.getSimpleName();
    /**
     * Shared with FOXLog and MATAPLog, so one stored lcm_debug_mode value affects all three.
     */
    public final static String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public final static String DEBUG_MODE = "lcm_debug_mode";

    /**
     * Debug and info stay off until init enables them. Warning and error are never changed, so
     * they always log.
     */
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    /**
     * Send a {@link #debug} log message.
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
     * The preference value takes precedence. Only "true" (any case) enables logging, and "on" or
     * "1" disable it. If the preference is empty, the manifest meta-data "debugLog" is used, and
     * it is treated as false when not set.
     */
    public static void init(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(
                TalkingDataAPLog.DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String configuredMode = prefer.getString(TalkingDataAPLog.DEBUG_MODE, "");
        boolean debugMode = false;
        try {
            if (!TextUtils.isEmpty(configuredMode)) { // use preference settings to debug
                debugMode = Boolean.parseBoolean(configuredMode);
                // Uses error level so it prints before info logging is enabled.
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
            // On a failed package lookup debugMode remains false.
            Log.e(TAG, "no debug log");
        }
        // Set after the try in every case, so calling init again can switch logging back off.
        debug = debugMode;
        info = debugMode;
    }
}
