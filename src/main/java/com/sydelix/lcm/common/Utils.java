/*
 * Gathers static helpers that an Android SDK uses to describe the host app and device, read
 * bundled configuration and report errors. System services, package data and device values such as
 * IMEI-style identifiers, carrier and time zone are looked up lazily and kept in static fields, so
 * the first Context passed in is the one whose services are reused by later calls. The loadAppInfo
 * path reads a raw "appinfo" JSON resource, flattens it into a string map, then overrides "env"
 * and "sandbox" with values stored through the nested ChangeEnvSpUtils preferences wrapper.
 */
package com.sydelix.lcm.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    private static final String ENCODING = "utf-8";

    /**
     * Service handles are filled on first use by the matching private getter and never refreshed;
     * fields with no getter in this class stay null.
     */
    private static TelephonyManager tm;
    private static WifiManager wifiManager;
    private static ConnectivityManager cm;
    private static PackageManager pm;
    private static ApplicationInfo ai;
    private static WindowManager wm;
    private static TimeZone tz;

    /**
     * Cached device values: a string is re-read only while it is null or empty, so a lookup that
     * yields nothing is retried on the next call.
     */
    private static String imei;
    private static String imsi;
    private static String carrier;
    private static String mac;
    private static String networkType;
    private static long timeZoneOffset;
    private static String timeZoneName;
    private static String androidId;

    public static String encodeUrl(String originalString) throws UnsupportedEncodingException {
        // Encodes with the platform's default charset rather than the fixed ENCODING constant.
        return URLEncoder.encode(originalString, Charset.defaultCharset().displayName());
    }

    public static String getAndroidId(Context c) {
        // The Context is consulted only until a non-empty id is cached; later calls ignore their
        // argument.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static Drawable getAppIcon(Context c) {
        // Both the PackageManager and the ApplicationInfo come from the static caches, so the icon
        // always belongs to the first app they were resolved for.
        return getPackageManager(c).getApplicationIcon(getApplicationInfo(c));
    }

    public static String getAppInfoFromRaw(Context context) {
        String str = "";
        try {

            // The raw resource id is resolved by name through SPResource rather than a compiled R
            // constant.
            int rid = SPResource.getInstance(context).getRaw("appinfo");
            InputStream inputStream = context.getResources().openRawResource(rid);
            try {
                // The whole stream is read in one call sized by available(); for a raw resource
                // this is the full file length.
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                // Bytes are decoded as UTF-8; if opening or reading fails the method returns the
                // empty string it started with.
                str = EncodingUtils.getString(buffer, ENCODING);
            } finally {
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Picks the external cache directory when external storage is mounted, falls back to the
     * internal cache directory, and returns null only if both are unavailable.
     */
    public static String getAppRootDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            LCMLog.d(TAG, "Get external cache directory successfully!");
            dir = context.getExternalCacheDir();

        }
        if (dir == null) {
            LCMLog.w(TAG, "Can not get external cache directory, So get internal cache directory instead!");
            dir = context.getCacheDir();
        }
        if (dir == null) {
            LCMLog.e(TAG, "Can not get cache directory! So force update function may not run successfully!");
            return null;
        } else {
            return dir.getAbsolutePath();
        }
    }

    private static ApplicationInfo getApplicationInfo(Context c) {
        // Looked up once; on NameNotFoundException the field stays null and the lookup is retried
        // on the next call.
        if (ai == null) {
            try {
                ai = getPackageManager(c).getApplicationInfo(c.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                LCMLog.e(TAG, "Error get ApplicationInfo", e);
            }
        }
        return ai;
    }

    public static String getApplicationName(Context c) {
        // Called for its side effect: it fills the static pm field, which the lines below use
        // directly instead of through the getter.
        getPackageManager(c);

        // 返回包名称
        String packageName = c.getApplicationInfo().packageName;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LCMLog.e(TAG, "Get ApplicationInfo error. packageName: " + packageName, e);
        }
        // An unresolvable package yields an empty name rather than null.
        return (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "");
    }

    public static String getCarrier(Context c) {
        if (TextUtils.isEmpty(carrier)) {
            tm = getTelephonyManager(c);
            // The carrier name is read only when the SIM reports SIM_STATE_READY; otherwise the
            // cached value (possibly null) is returned and the check repeats next time.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                carrier = tm.getSimOperatorName();
            }
        }

        return carrier;
    }

    private static ConnectivityManager getConnectivityManager(Context c) {
        if (cm == null) {
            cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return cm;
    }

    public static int getDeviceHeight(Context c) {
        // Uses the cached WindowManager's default display, so the size is the display size and is
        // re-read on every call.
        return getWindowManager(c).getDefaultDisplay().getHeight();
    }

    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    public static int getDeviceOrientation(Context c) {
        return c.getResources().getConfiguration().orientation;
    }

    public static int getDeviceWidth(Context mcontext) {
        return getWindowManager(mcontext).getDefaultDisplay().getWidth();
    }

    /**
     * Builds a readable message from a Volley failure, preferring the "message" field of a JSON
     * error body.
     */
    public static String getErrorMsgFromVolleyError(VolleyError error) {
        String defaultMsg = "Message not set by server side. Fetch message from VolleyError: ";
        String errorMsg = "";
        if (error.networkResponse != null) {
            try {
                // The body is decoded with the charset named in the response headers before JSON
                // parsing.
                JSONObject errorJson = new JSONObject(new String(error.networkResponse.data, HttpHeaderParser.parseCharset
                        (error.networkResponse.headers)));
                // A body without "message" yields defaultMsg, which the check below then extends.
                errorMsg = errorJson.optString("message", defaultMsg);
            } catch (Exception e) {
                // A parse failure replaces the message with the exception text, which is returned
                // as is because it is neither empty nor defaultMsg.
                errorMsg = "Error getting error message from VolleyError. errorMsg=" + e.getMessage();
                LCMLog.e(TAG, errorMsg, e);
            }
        }
        // With no response, errorMsg is empty and the result is just "[" + error + "]"; with
        // defaultMsg it becomes defaultMsg followed by the bracketed error, and an empty error
        // string gives "No message got" instead.
        if (TextUtils.isEmpty(errorMsg) || defaultMsg.equals(errorMsg)) {
            LCMLog.w(TAG, "No message got");
            errorMsg = errorMsg + (TextUtils.isEmpty(error.toString()) ? "No message got" : "[" + error.toString() + "]");
        }

        return errorMsg;
    }

    public static String getLocale(Context c) {
        return c.getResources().getConfiguration().locale.toString();
    }

    /**
     * Returns the MD5 of the bytes as upper-case hex pairs joined by colons, or null if MD5 is
     * unavailable.
     */
    private static String getMD5FromSignature(byte[] byteStr) {
        MessageDigest messageDigest = null;
        String md5 = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteStr);
            byte[] bytes = messageDigest.digest();
            // The %032x format left-pads with zeros so the digest always gives 32 hex digits, even
            // when its leading bytes are zero.
            String signature = String.format("%032x",
                    new BigInteger(1, bytes)).toUpperCase(Locale.US);
            char[] s = signature.toCharArray();

            // colon-separated pairs of hex digits
            for (int i = 0; i < s.length; i++) {
                stringBuilder.append(s[i]);
                // A colon follows every odd index, i.e. after each second digit; 32 digits give 16
                // pairs and 16 colons, and the substring below drops the last colon, leaving 47
                // characters such as "AB:CD:...:EF".
                if (i % 2 != 0) {
                    stringBuilder.append(":");
                }
            }
            md5 = stringBuilder.substring(0, stringBuilder.length() - 1);
            LCMLog.d(TAG, "Signature MD5=" + md5);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }


    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    private static PackageManager getPackageManager(Context c) {
        if (pm == null) {
            // The application context is used so the cached manager is not tied to a short-lived
            // Activity.
            pm = c.getApplicationContext().getPackageManager();
        }
        return pm;
    }

    public static String getPackageName(Context c) {
        return c.getPackageName();
    }

    public static String getSignatureMD5(Context c) {
        String md5 = null;
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(
                    getPackageName(c),
                    PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            md5 = getMD5FromSignature(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return md5;
    }

    private static TelephonyManager getTelephonyManager(Context c) {
        if (tm == null) {
            tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return tm;
    }

    private static TimeZone getTimeZone() {
        if (tz == null) {
            // The default zone is captured once; later changes to the device zone are not seen by
            // the two methods below.
            tz = TimeZone.getDefault();
        }
        return tz;
    }

    public static String getTimeZoneName() {
        if (TextUtils.isEmpty(timeZoneName)) {
            timeZoneName = getTimeZone().getID();
        }
        return timeZoneName;
    }

    public static long getTimeZoneOffset() {
        // Only a positive offset is cached, so for zones at or west of UTC the offset is
        // recomputed on every call, including daylight-saving changes at that moment.
        if (timeZoneOffset <= 0L) {
            timeZoneOffset = getTimeZone().getOffset(System.currentTimeMillis());
        }
        return timeZoneOffset;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = getPackageManager(context);
        String packageName = getPackageName(context);
        // -1 is returned when the package cannot be found.
        int versionCode = -1;
        try {
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LCMLog.e(TAG, "Getting versionCode failed since packageName '" + packageName + "' can not be found.");
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager pm = getPackageManager(context);
        String packageName = getPackageName(context);
        // An empty string is returned when the package cannot be found.
        String versionName = "";
        try {
            versionName = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LCMLog.e(TAG, "Getting versionName failed since packageName '" + packageName + "' can not be found.");
        }
        return versionName;
    }

    private static WifiManager getWifiManager(Context c) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    private static WindowManager getWindowManager(Context c) {
        if (wm == null) {
            wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        }
        return wm;
    }

    public static boolean hasExternalStoragePermission(Context context) {
        // Checks the permission for the calling process or this app, whichever applies.
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context c, String serviceToBeChecked) {

        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Upper bound passed to getRunningServices; services beyond this count are not checked.
        int amount = 1000;

        // service status
        boolean serviceRunning = false;

        // get the info from the currently running services
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(amount);

        // if there are any values
        if (serviceList.size() > 0) {
            LCMLog.i(TAG, "Max number of services which will be indexed: " + amount);
            LCMLog.i(TAG, "Number of services running: " + serviceList.size());

            for (int i = 0; i < serviceList.size(); i++) {
                // Matches the fully qualified class name exactly, so the caller must pass the full
                // name, not a simple name.
                if (serviceList.get(i).service.getClassName().equals(serviceToBeChecked)) {
                    serviceRunning = true;
                    break;
                }
            }

            LCMLog.i(TAG, "Is service '" + serviceToBeChecked + "' running: " + serviceRunning);
        }

        return serviceRunning;
    }

    /**
     * Copies each top-level key of a JSON object into a map, treating every value as a string.
     */
    public static HashMap<String, String> jsonString2HashMap(String json) {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // Malformed JSON is caught below, giving an empty map instead of an exception.
            JSONObject jsonObject = new JSONObject(json);

            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) jsonObject.get(key);
                data.put(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 载入appinfo信息
     */
    public static Map<String, String> loadAppInfo(Context context) {
        // Starts from the raw-resource JSON; an unreadable resource gives an empty string and so
        // an empty map.
        Map<String, String> appInfoMap = Utils.jsonString2HashMap(getAppInfoFromRaw(context));
        // 检查环境切换
        String testEnv = ChangeEnvSpUtils.getInstance(context).getCommonString(ChangeEnvSpUtils.TEST_ENV);
        String testSandBox = ChangeEnvSpUtils.getInstance(context).getCommonString(ChangeEnvSpUtils.TEST_SANDBOX);
        // Stored overrides replace the bundled "env" and "sandbox" values only when a value has
        // been saved, since getCommonString returns null for an unset key.
        if(testEnv != null){
            appInfoMap.put("env", testEnv);
        }
        if(testSandBox != null){
            appInfoMap.put("sandbox", testSandBox);
        }
        return appInfoMap;
    }

    public static String readMetaDataFromApplication(Context context, String key) {
        try {
            // Reads through the Context's own PackageManager with GET_META_DATA, not the cached
            // one, so the metaData bundle is filled.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing key, or no meta-data at all, returns "" and is logged as an error.
            String value = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
            if (value == null) {
                value = "";
                LCMLog.e(TAG, "Get meta-data error. \nkey: " + key);
            } else {
                LCMLog.d(TAG, "Read meta-data from application. \nkey: " + key + "; value: " + value);
            }
            return value;

        } catch (PackageManager.NameNotFoundException e) {
            LCMLog.e(TAG, "application with the given package name cannot be found on " +
                    "the system. packageName:" + context.getPackageName(), e);
        }

        // Reached only when the package lookup fails; every other path returns inside the try.
        return "";
    }

    /**
     * The four toast helpers require the Context to be an Activity and post the toast to its UI
     * thread, so they may be called from any thread.
     */
    public static void showLongToast(final Context context, final int stringId) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
            }
        });

    }

    public static void showLongToast(final Context context, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showShortToast(final Context context, final int stringId) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToast(final Context context, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String toUpperCase(String str) {
        // Null and empty strings are returned unchanged; the default locale drives case rules.
        if (!isEmpty(str)) {
            str = str.toUpperCase(Locale.getDefault());
        }
        return str;
    }

    /**
     * Singleton wrapper over a private SharedPreferences file that holds the environment overrides
     * read by loadAppInfo.
     */
    static class ChangeEnvSpUtils {

        public static final String TEST_ENV = "test_env";
        public static final String TEST_SANDBOX = "test_sandbox";

        /**
         * Becomes "<packageName>_env_change.config" once the Context constructor runs.
         */
        private String PREFS_NAME = "env_change.config";

        private Context context;
        /**
         * Created once with the first Context passed to getInstance; later Contexts are ignored.
         */
        private static ChangeEnvSpUtils instance;

        private ChangeEnvSpUtils () {

        }

        private ChangeEnvSpUtils(Context context) {
            this.context = context;
            // Prefixing the package name keeps each app's override file separate.
            PREFS_NAME = context.getPackageName()+"_"+PREFS_NAME;
        }
        public static ChangeEnvSpUtils getInstance(Context context) {
            if (instance == null) {
                // Double-checked creation: the second null test inside the lock stops two threads
                // from each building an instance.
                synchronized (ChangeEnvSpUtils.class) {
                    if (instance == null) {
                        instance = new ChangeEnvSpUtils(context);
                    }
                }
            }
            return instance;
        }

        public String getCommonString(String fieldName) {
            // The preferences file is opened on every call rather than held in a field.
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return settings.getString(fieldName, null);
        }

        public String getCommonString(String fieldName, String default_Str) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return settings.getString(fieldName, default_Str);
        }

        public void setCommonString(String fieldName, String values) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(fieldName, values);
            // commit() writes synchronously, so the value is on disk when this method returns.
            edit.commit();
        }
    }

}
