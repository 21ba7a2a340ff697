/*
 * Gates Android logging behind four static switches, one per level, which each wrapper method
 * checks before passing the same tag, message and optional throwable to android.util.Log. init
 * sets the debug and info switches on each call. A non-empty value stored under lcm_debug_mode in
 * the private preferences file wins; otherwise the boolean meta-data entry debugLog from the
 * application's manifest is used. init never touches the warning and error switches, so they stay
 * on.
 */
package com.sydelix.lcm.customerserviceprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * log
 *
 */
public class CSLog {
    public final static String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public final static String DEBUG_MODE = "lcm_debug_mode";

    /**
     * Starts true, so debug output appears until init runs; init then overwrites this switch and
     * the info switch together.
     */
    private static boolean debug = true;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = true;

    public static void d(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug)
            Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (error)
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (error)
            Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (info)
            Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (info)
            Log.i(tag, msg, tr);
    }

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        // The empty default means no preference was stored, which sends the decision to the
        // manifest branch.
        String value = sp.getString(DEBUG_MODE, "");
        boolean b = false;
        try {
            if (!TextUtils.isEmpty(value)) {
                // Boolean.parseBoolean is true only for "true" in any letter case: "TRUE" gives
                // true, while "1" or "yes" give false.
                b = Boolean.parseBoolean(value);
                Log.e(CSLog.class.getSimpleName(), "debug mode:" + b);
            } else {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // Bundle.getBoolean returns false when the key is absent or does not hold a
                    // boolean.
                    b = info.metaData.getBoolean("debugLog");
                } else {
                    Log.e(CSLog.class.getSimpleName(), "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(CSLog.class.getSimpleName(), "no debug log");
        }
        // b stays false when the manifest has no meta-data or the package lookup fails, so debug
        // and info logging end up off in those cases.
        debug = b;
        info = b;
    }

    public static void w(String tag, String msg) {
        if (warning)
            Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (warning)
            Log.w(tag, msg, tr);
    }

}
