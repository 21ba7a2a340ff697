/*
 * Sends log messages to Android's Log only when the flag for their level is set, as TrackLog does,
 * but with its own flags. init must be called on this class as well for its debug and info output
 * to appear. It reads the same preferences file, key and "debugLog" manifest entry, so both
 * classes get the same setting once both are initialised. Messages from its own init use the fixed
 * tag "VolleyLog".
 */
package com.sydelix.lcm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class VolleyLog {

    public final static String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public final static String DEBUG_MODE = "lcm_debug_mode";
    
    /**
     * Warning and error start on and stay on; debug and info start off and follow init.
     */
    private static boolean debug = false;
    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;

    public static void d(String sTag, String message) {
        if(debug) {
            Log.d(sTag, message);
        }
    }
    
    public static void d(String sTag, String message, Throwable t) {
        if(debug) {
            Log.d(sTag, message, t);
        }
    }
    
    public static void e(String sTag, String message) {
        if(error) {
            Log.e(sTag, message);
        }
    }

    public static void e(String sTag, String message, Throwable t) {
        if(error) {
            Log.e(sTag, message, t);
        }
    }

    public static void i(String sTag, String message) {
        if(info) {
            Log.i(sTag, message);
        }
    }

    public static void i(String sTag, String message, Throwable t) {
        if(info) {
            Log.i(sTag, message, t);
        }
    }

    /**
     * configure log level when application starts
     * @param context
     */
    public static void init(Context context) {
        // dena_lcm_debug_log.cfg is debug file
        SharedPreferences prefs = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        // A non-empty stored value overrides the manifest, and only "true" in any letter case
        // enables logging.
        String debugMode = prefs.getString("lcm_debug_mode","");
        boolean enabled = false;
        try {
            if(!TextUtils.isEmpty(debugMode)) {
                enabled = Boolean.parseBoolean(debugMode);
                Log.e("VolleyLog", "debug mode:" + enabled);
            } else {
                // fall back to the manifest meta-data
                PackageManager pm = context.getPackageManager();
                // Reached only when no preference is stored. Missing meta-data or a missing
                // package name leaves logging off.
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo && null != appInfo.metaData) {
                    enabled = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("VolleyLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VolleyLog", "no debug log");
        }
        // Set on every path, so a later init can also switch debug and info off again.
        debug = enabled;
        info = enabled;
    }

    public static void w(String sTag, String message) {
        if(warning) {
            Log.w(sTag, message);
        }
    }

    public static void w(String sTag, String message, Throwable t) {
        if(warning) {
            Log.w(sTag, message, t);
        }
    }
}
