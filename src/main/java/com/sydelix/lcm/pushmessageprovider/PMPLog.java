/*
 * Gates Android logging per level through static flags: error and warning messages pass by
 * default, while debug and info stay off until init turns them on. init first reads a switch from
 * a private shared-preferences file and falls back to the app's manifest meta-data, so the
 * preference can override the manifest value.
 */
package com.sydelix.lcm.pushmessageprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class PMPLog {
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";
    /**
     * Set only by init, and always to the same value as info.
     */
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable error) {
        if (debug) {
            Log.d(tag, msg, error);
        }
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (error) {
            Log.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable error) {
        if (info) {
            Log.i(tag, msg, error);
        }
    }

    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable error) {
        if (warning) {
            Log.w(tag, msg, error);
        }
    }

    public static void init(Context context) {
        SharedPreferences config = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String key = config.getString(DEBUG_MODE, "");
        // This local shadows the static field, and the static flags are assigned only at the end,
        // so they end up false when neither source enables debug or the package lookup throws.
        boolean debug = false;
        try {
            if (!TextUtils.isEmpty(key)) {
                // Any non-empty value other than "true", in any letter case, parses to false.
                debug = Boolean.parseBoolean(key);
                // Logged at error level so it shows even while debug output is off.
                Log.e("PMPLog", "debug mode:" + debug);
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // A missing debugLog key yields false from Bundle.getBoolean.
                    debug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("PMPLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PMPLog", "no debug log");
        }
        PMPLog.debug = debug;
        PMPLog.info = debug;
    }
}
