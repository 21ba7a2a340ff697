package com.sydelix.lcm.advertisementprovider.mat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Log utility for LCM
 */
public class MATAPLog {
    private static final String TAG = MATAPLog.class.getSimpleName();
    /**
     * FOXLog and TalkingDataAPLog use the same file and key, so one stored value controls logging
     * in all three classes.
     */
    public final static String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public final static String DEBUG_MODE = "lcm_debug_mode";

    /**
     * Debug and info are off until init runs. Warning and error are never reassigned, so they
     * always log.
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
     * Debug and info follow one switch. A non-empty lcm_debug_mode preference is used first, and
     * anything other than "true" (case ignored) means false. Without it, the manifest meta-data
     * "debugLog" decides, and false is assumed if it is missing.
     */
    public static void init(Context ctx) {
        SharedPreferences prefer = ctx.getSharedPreferences(
                MATAPLog.DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String configuredMode = prefer.getString(MATAPLog.DEBUG_MODE, "");
        boolean debugMode = false;
        try {
            if (!TextUtils.isEmpty(configuredMode)) { // use preference settings to debug
                debugMode = Boolean.parseBoolean(configuredMode);
                // Error level, so this line appears while info and debug are still disabled.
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
            // A failed package lookup leaves debugMode false.
            Log.e(TAG, "no debug log");
        }
        // Assigned unconditionally after the try, so a later init with no setting turns logging
        // off again.
        debug = debugMode;
        info = debugMode;
    }
}
