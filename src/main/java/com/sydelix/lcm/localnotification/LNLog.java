/*
 * Gates android.util.Log behind static flags: warnings and errors are always written, while debug
 * and info stay off until init turns them on. init reads the mode from the string stored under
 * DEBUG_MODE in the preferences file DEBUG_CONFIG_NAME. Only when that string is empty does it
 * fall back to the manifest meta-data flag debugLog.
 */
package com.sydelix.lcm.localnotification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class LNLog {
    private final static String TAG = LNLog.class.getSimpleName();
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;
    
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (debug) {
            Log.d(tag, msg, t);
        }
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

    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (info) {
            Log.i(tag, msg, t);
        }
    }

    public static void init(Context applicationContext) {
        // The default "" sends an absent key to the manifest branch.
        String debugModeCfg = applicationContext.getSharedPreferences(
                DEBUG_CONFIG_NAME, Context.MODE_PRIVATE).getString(DEBUG_MODE, "");
        boolean debugMode = false;
        try {
            if (!TextUtils.isEmpty(debugModeCfg)) {
                    // parseBoolean gives true only for "true", in any letter case; any other text
                    // turns debug off.
                    debugMode = Boolean.parseBoolean(debugModeCfg);
                    // Logged at error level so the message shows regardless of the flags.
                    Log.e(TAG, "debug mode:" + debugMode);
            } else {
                ApplicationInfo ai = applicationContext.getPackageManager()
                        .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    // getBoolean returns false when the key is missing.
                    debugMode = ai.metaData.getBoolean("debugLog");
                } else {
                    Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, debug logging stays off.
            Log.e(TAG, "no debug log");
        }
        // Only debug and info change; calling init again rereads the setting.
        debug = debugMode;
        info = debugMode;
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

}
