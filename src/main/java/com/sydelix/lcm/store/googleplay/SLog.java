/*
 * Wraps android.util.Log so that each level passes through a static on/off flag. Warning and error
 * are on from the start, while debug and info stay off until init turns both on or leaves both off
 * together. Messages at debug or info level that are sent before init runs are dropped. init first
 * reads a string setting saved in a private SharedPreferences file and, only when that setting is
 * empty, falls back to the boolean "debugLog" in the application's manifest meta-data.
 */
package com.sydelix.lcm.store.googleplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class SLog {

    /**
     * Stays false until init; after init it always holds the same value as info.
     */
    private static boolean debug = false;

    private static boolean warning = true;

    private static boolean error = true;

    private static boolean info = false;

    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    /**
     * init reads this key as a string from the preference file named above, not as a boolean.
     */
    public static final String DEBUG_MODE = "lcm_debug_mode";


    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable t) {
        if (debug) {
            Log.d(tag, message, t);
        }
    }

    public static void e(String tag, String message) {
        if (error) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (error) {
            Log.e(tag, message, t);
        }
    }

    public static void i(String tag, String message) {
        if (info) {
            Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable t) {
        if (info) {
            Log.i(tag, message, t);
        }
    }

    /**
     * Check log mode with the saved debug preference, falling back to AndroidManifest.meta-data
     *
     * @param context
     */
    public static void init(Context context) {

        boolean isDebug = false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        // The empty default means nothing has been saved, and that is what sends control to the
        // manifest lookup.
        String debugMode = sharedPreferences.getString(DEBUG_MODE, "");

        try {

            if (!TextUtils.isEmpty(debugMode)) {
                // Boolean.parseBoolean returns true only for "true", in any case, so a saved "yes"
                // or "1" gives false and the manifest is still skipped.
                isDebug = Boolean.parseBoolean(debugMode);
                // This goes straight to Log rather than through the flags, so it always prints.
                Log.e("SLog", "debug mode:" + isDebug);
            } else {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo != null && appInfo.metaData != null) {
                    // Bundle.getBoolean returns false when the key is missing or holds a
                    // non-boolean value.
                    isDebug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("SLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SLog", "no debug log");
        }
        // This is reached on every path, including the exception path, where isDebug is still
        // false.
        debug = isDebug;
        info = isDebug;
    }

    public static void w(String tag, String message) {
        if (warning) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (warning) {
            Log.w(tag, message, t);
        }
    }
}
