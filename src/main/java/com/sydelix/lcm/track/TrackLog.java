/*
 * Sends log messages to Android's Log only when the flag for their level is set. Warning and error
 * start on and nothing here changes them; debug and info start off and are switched together by
 * init. init reads a stored debug setting from a private preferences file and, if none is stored,
 * falls back to a "debugLog" entry in the app's manifest meta-data. Calls made before init use the
 * starting flags.
 */
package com.sydelix.lcm.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class TrackLog {

    private static final String TAG = TrackLog.class.getSimpleName();

    public final static String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public final static String DEBUG_MODE = "lcm_debug_mode";
    
    /**
     * Level flags checked by every logging method below; only init writes them, and it sets debug
     * and info to the same value.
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
        // The literal key has the same value as DEBUG_MODE. An empty result means nothing is
        // stored, so the manifest is checked instead; any non-empty value wins, even one that is
        // not a boolean.
        String debugMode = prefs.getString("lcm_debug_mode","");
        boolean enabled = false;
        try {
            if(!TextUtils.isEmpty(debugMode)) {
                // parseBoolean is true only for "true" in any letter case, so a stored "1" or
                // "yes" turns logging off.
                enabled = Boolean.parseBoolean(debugMode);
                Log.e(TAG, "debug mode:" + enabled);
            } else {
                // fall back to the manifest meta-data
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo && null != appInfo.metaData) {
                    // getBoolean returns false when "debugLog" is missing or is not a boolean.
                    enabled = appInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no debug log");
        }
        // Assigned after every path, including the caught exception, so each init call resets
        // debug and info and can switch them off again.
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
