/*
 * Wraps Android runtime-permission requests in AsyncJob callbacks and uses them to read device and
 * network details such as phone identifiers, MAC and IP addresses, network type and the line
 * number. Direct requests go through requestPermission, which persists the permission being asked
 * for and a per-permission flag in SharedPreferences, then either shows the system prompt
 * (optionally after an info dialog) or opens the app's settings page. The host activity must
 * forward onRequestPermissionsResult, onActivityResult and onDestroy here, because the single
 * static listener is only completed or dropped from those hooks. Requests can also be serialized
 * through a static queue, or grouped through registerPermissions, which walks the permissions one
 * at a time and offers retry or exit for required ones. All state is static, so only one pending
 * listener is tracked, a newer request replaces it, and cached values last for the whole process.
 */
package com.sydelix.lcm.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.permission.async.Func;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Name of the SharedPreferences file holding both the in-flight permission, under
     * CURRENT_PERMISSION_KEY, and one int flag per permission, keyed by the permission name
     * itself.
     */
    private static final String PERMISSION_KEY = "lcm.dena.permission";
    /**
     * Key for the permission currently being asked for; written by setCurrentPermission and read
     * by init, so a request cut off when the process died can have its flag cleared on the next
     * start.
     */
    private static final String CURRENT_PERMISSION_KEY = "lcm.dena.permission.current_permission";

    /**
     * Only one help dialog is kept; showAfterDialog and showBeforDialog dismiss whatever it holds
     * before replacing it, so two of them never stack.
     */
    private static android.app.AlertDialog dialog;
    /**
     * Callbacks waiting on a queued permission, keyed by permission name; filled by
     * queuePermissionRequest and resumed and cleared together once that permission is granted.
     */
    private static Map<String, List<Callback>> requestCallbackMap = new HashMap<>();
    /**
     * Distinct permissions awaiting a queued request; requests are taken from the end, so the most
     * recently added permission goes first.
     */
    private static List<String> permissionList = new ArrayList<>();
    /**
     * The one pending completion handler; set by requestPermission and consumed once by
     * notifyRequestPermissionListener. A newer request overwrites it, so only the latest request
     * receives a result.
     */
    private static RequestPermissionListener currentPermissionListener;
    /**
     * In-memory copy of the persisted in-flight permission; onActivityResult needs it to rebuild a
     * result after the settings screen returns.
     */
    private static String currentPermission;
    /**
     * Application context captured by init, so removeCurrentPermission can run from the result
     * hooks without holding an activity.
     */
    private static Context mContext;
    /**
     * Guards init so the stale-request cleanup runs once per process.
     */
    private static boolean isInit = false;

    private static final int QUEUE_CAPACITY = 5;
    /**
     * Cache of the permissions this app declares, filled lazily by fillManifestPermissionList; an
     * empty set is treated as not loaded yet.
     */
    private static Set<String> manifestPermissionList = new HashSet<>();

    /**
     * The READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_SMS and
     * GET_ACCOUNTS codes are also seeded into permissionRequestCodeMap, so getRequestCode returns
     * these same constants for those permissions.
     */
    private static final int REQUEST_CODE_PERMISSION_READ_PHONE_STATE = 1000;

    /**
     * These codes are passed straight to requestPermission or openApplicationSetting and are not
     * in permissionRequestCodeMap, so getRequestCode would give those permissions a random code
     * instead.
     */
    private static final int REQUEST_CODE_PERMISSION_ACCESS_WIFI_STATE = 1001;
    private static final int REQUEST_CODE_PERMISSION_ACCESS_NETWORK_STATE = 1002;
    private static final int REQUEST_CODE_PERMISSION_SYSTEM_ALERT_WINDOW = 1003;
    private static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 1004;
    private static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 1005;
    private static final int REQUEST_CODE_PERMISSION_READ_SMS = 1006;
    private static final int REQUEST_CODE_PERMISSION_GET_ACCOUNTS = 1007;
    private static final int REQUEST_CODE_PERMISSION_ACCOUNT_MANAGER = 1008;
    /**
     * When true and a dialog has been set, that info dialog is shown before the system prompt; it
     * is switched off after its first dismissal and starts off below API 23.
     */
    private static boolean isShowInfoDialog = true;
    /**
     * Caller-supplied explanation dialog from setPermissionInfoDialog; while null, requests go
     * straight to the system prompt.
     */
    private static Dialog permissionInfoDialog;

    /**
     * Maps permission names to request codes; seeded in the static block and extended with random
     * codes by getRequestCode.
     */
    private static Map<String, Integer> permissionRequestCodeMap;
    /**
     * This field and the ones after it cache system services and device values after their first
     * lookup; the string caches are fetched again whenever they are still null or empty.
     */
    private static TelephonyManager telephonyManager;
    private static String imei;
    private static String mac;
    private static String androidId;
    private static String timeZoneName;
    private static long timeZoneOffset;
    private static String networkType;
    private static WindowManager windowManager;
    private static String carrier;
    private static WifiManager wifiManager;
    private static ConnectivityManager connectivityManager;
    private static String imsi;
    private static TimeZone timeZone;
    private static PackageManager packageManager;
    private static ApplicationInfo applicationInfo;
    static {
        // Seeds fixed codes so queued and registered requests for these permissions use the same
        // constants as the direct request methods.
        permissionRequestCodeMap = new HashMap<>();
        permissionRequestCodeMap.put(Manifest.permission.READ_PHONE_STATE, REQUEST_CODE_PERMISSION_READ_PHONE_STATE);
        permissionRequestCodeMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
        permissionRequestCodeMap.put(Manifest.permission.READ_SMS, REQUEST_CODE_PERMISSION_READ_SMS);
        permissionRequestCodeMap.put(Manifest.permission.GET_ACCOUNTS, REQUEST_CODE_PERMISSION_GET_ACCOUNTS);
        permissionRequestCodeMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        // Below API 23 permissions are granted at install time and no runtime prompt exists, so
        // the explanatory dialog is turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            isShowInfoDialog = false;
            Log.i(TAG, "PermissionUtils isShowInfoDialog:" + isShowInfoDialog);
        }
    }

    /**
     * Receives the outcome of the single pending request; notifyRequestPermissionListener calls it
     * either with the system result arrays or, after the settings page, with a one-element array
     * built from a fresh check.
     */
    private interface RequestPermissionListener {
        public void onComplete(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Resolves to false without asking when the manifest does not declare the permission, to true
     * when it is already granted, and otherwise requests it and resolves to a fresh
     * checkPermission result once the request callback reports success. For example a declared but
     * ungranted READ_SMS goes through requestPermission, and after the user allows it the chained
     * step re-checks and reports true.
     */
    public static AsyncJob<Boolean> checkAndRequestPermission(final Activity activity, final String permission, final int requestCode) {
        AsyncJob<Boolean> job;
        // This local hides the static field of the same name, but getManifestPermissionList
        // returns that same cached set.
        Set<String> manifestPermissionList = getManifestPermissionList(activity);
        if (!manifestPermissionList.contains(permission)) {
            job = AsyncJob.wrapper(false);
        } else {
            if (checkPermission(activity, permission)) {
                job = AsyncJob.wrapper(true);
            } else {
                AsyncJob<Boolean> async = new AsyncJob<Boolean>() {

                    @Override
                    public void start(Callback<Boolean> callback) {
                        PermissionUtils.requestPermission(activity, requestCode, callback, permission);
                    }
                };
                job = async.flatMap(new Func<Boolean, AsyncJob<Boolean>>() {

                                        @Override
                                        public AsyncJob<Boolean> call(Boolean result) {
                                            // The request callback passes null on success, so the
                                            // answer comes from re-checking rather than from the
                                            // callback value.
                                            return AsyncJob.wrapper(checkPermission(activity, permission));
                                        }
                                    });
            }

        }
        return job;
    }

    /**
     * Below API 16 READ_EXTERNAL_STORAGE is reported as granted, since the platform only
     * introduced that permission in API 16; every other case asks ContextCompat.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                && permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isGranted = true;
        } else {
            isGranted = ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return isGranted;
    }

    /**
     * From API 23 overlay access is granted through a settings screen rather than the runtime
     * prompt, so Settings.canDrawOverlays decides there; older versions fall back to the ordinary
     * permission check.
     */
    public static boolean checkPermissionSystemAlertWindow(Activity activity) {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGranted = Settings.canDrawOverlays(activity);
        } else {
            isGranted = checkPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
        return isGranted;
    }

    /**
     * Wraps the cached ANDROID_ID; reading it needs no permission, so the value is available at
     * once.
     */
    public static AsyncJob<String> getAndroidId(Context context) {
        return AsyncJob.wrapper(getAndroidIdStr(context));
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and keeps it; a null or empty result is read again on
     * the next call.
     */
    private static String getAndroidIdStr(Context context) {
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }
    /**
     * Cached after the first successful lookup; if the package lookup fails, the error is logged,
     * null is returned and the next call tries again.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        if (applicationInfo == null) {
            try {
                applicationInfo = getPackageManager(context).getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error get ApplicationInfo", e);
            }
        }
        return applicationInfo;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Returns the permission persisted by setCurrentPermission, or null when none is recorded.
     */
    private static String getCurrentPermission(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PERMISSION_KEY, Context.MODE_PRIVATE);
        return shared.getString(CURRENT_PERMISSION_KEY, null);
    }

    /**
     * Returns the first field with this name found from the object's own class upward, so a
     * subclass field hides a superclass field of the same name; returns null when no class below
     * Object declares it.
     */
    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;
        //获取class实例
        Class<?> clazz = object.getClass();
        //沿继承链向上查找，直到Object为止
        for(; clazz != Object.class;clazz = clazz.getSuperclass()) {
            // A lookup that throws is ignored so the search moves on to the superclass; the first
            // hit returns at once.
            try {
                //获取当前class中指定名称的属性
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (Exception e) {
            }
        }
        return null;
    }
    /**
     * Reads a possibly private field by name via getDeclaredField and setAccessible; returns null
     * when the field is absent or the read fails, so a null result does not distinguish those
     * cases from a stored null.
     */
    public static Object getFieldValue(Object target, String fieldName) {
        Object value = null;
        Field field = getDeclaredField(target, fieldName);
        if (field != null) {
            field.setAccessible(true);
            try {
                value = field.get(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Reads the stored flag for a permission: 0 when never asked or after removeFlag, 1 while the
     * system prompt can still appear, -1 once it will no longer appear.
     */
    private static int getFlag(Context context, String permission) {
        SharedPreferences shared = context
                .getSharedPreferences(PERMISSION_KEY, Context.MODE_PRIVATE);
        return shared.getInt(permission, 0);
    }

    /**
     * Resolves to the cached IMEI, or reads it directly when READ_PHONE_STATE is granted;
     * otherwise it queues a READ_PHONE_STATE request and reads the IMEI once the queue reports the
     * grant.
     */
    public static AsyncJob<String> getIMEI(final Activity activity) {
        return new AsyncJob<String>() {

            @Override
            public void start(final Callback<String> callback) {
                if (!TextUtils.isEmpty(imei)) {
                    callback.onResult(imei);
                } else {
                    if (checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                        callback.onResult(getImei(activity));
                    } else {
                        AsyncJob<String> asyncJob = new AsyncJob<String>() {
                            @Override
                            public void start(Callback<String> callback) {
                                // Uses the queue rather than requestPermission, so concurrent IMEI
                                // and IMSI lookups share one READ_PHONE_STATE request and all
                                // their waiting callbacks resume together.
                                PermissionUtils.queuePermissionRequest(activity, PermissionUtils.REQUEST_CODE_PERMISSION_READ_PHONE_STATE, callback, Manifest.permission.READ_PHONE_STATE);
                            }
                        };
                        asyncJob.start(new Callback<String>() {
                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, "onError");
                                callback.onError(e);
                            }

                            @Override
                            public void onResult(String result) {
                                // The queue delivers null as the result, so the value is read here
                                // after the grant.
                                callback.onResult(getImei(activity));
                            }
                        });
                    }

                }
            }
        };
    }

    /**
     * Same flow as getIMEI, resolving to the subscriber id instead and sharing the queued
     * READ_PHONE_STATE request with it.
     */
    public static AsyncJob<String> getIMSI(final Activity activity) {
        return new AsyncJob<String>() {

            @Override
            public void start(final Callback<String> callback) {
                if (!TextUtils.isEmpty(imsi)) {
                    callback.onResult(imsi);
                } else {
                    if (checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                        callback.onResult(getImsi(activity));
                    } else {
                        AsyncJob<String> asyncJob = new AsyncJob<String>() {
                            @Override
                            public void start(Callback<String> callback) {
                                PermissionUtils.queuePermissionRequest(activity, PermissionUtils.REQUEST_CODE_PERMISSION_READ_PHONE_STATE, callback, Manifest.permission.READ_PHONE_STATE);
                            }
                        };
                        asyncJob.start(new Callback<String>() {
                            @Override
                            public void onError(Exception e) {
                                callback.onError(e);
                            }

                            @Override
                            public void onResult(String result) {
                                callback.onResult(getImsi(activity));
                            }
                        });
                    }

                }
            }
        };
    }

    /**
     * Caches the device id; getDeviceId requires READ_PHONE_STATE, so callers check or request it
     * before calling this.
     */
    private static String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            imei = getTelephonyManager(context).getDeviceId();
        }
        return imei;

    }

    /**
     * Caches the subscriber id under the same READ_PHONE_STATE precondition as getImei.
     */
    private static String getImsi(Context context) {
        if (TextUtils.isEmpty(imsi)) {
            imsi = getTelephonyManager(context).getSubscriberId();
        }
        return imsi;

    }

    /**
     * Picks the address source from the Wi-Fi check: the Wi-Fi connection info when the active
     * network is Wi-Fi, otherwise a scan of all network interfaces.
     */
    public static AsyncJob<String> getIp(final Activity activity) {
        return PermissionUtils.isWifiConnected(activity).flatMap(new Func<Boolean, AsyncJob<String>>() {

            @Override
            public AsyncJob<String> call(Boolean isWifi) {
                return AsyncJob.wrapper(isWifi ? PermissionUtils.getIpFromWifi(activity) : PermissionUtils.getIpFromMobileNetwork(activity));
            }
        });
    }

    /**
     * Walks every interface and address and keeps the last non-loopback IPv4 address seen, so with
     * several active interfaces the result depends on enumeration order; returns null when none is
     * found or enumeration throws SocketException.
     */
    private static String getIpFromMobileNetwork(Context context) {
        String ip = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> inetAdds = networkInterface
                        .getInetAddresses();
                while (inetAdds.hasMoreElements()) {
                    InetAddress inetAddress = inetAdds.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;

    }

    private static String getIpFromWifi(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        int ipAddress = info.getIpAddress();
        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
    }

    /**
     * Tries READ_PHONE_STATE first and READ_SMS only when the former is not declared, resolving to
     * the line number when the chained check reports the permission granted, and to an empty
     * string when it reports false or neither permission is declared.
     */
    public static AsyncJob<String> getLine1Number(final Activity activity) {
        AsyncJob job;
        Set<String> manifestSet = getManifestPermissionList(activity);
        if (manifestSet.contains(Manifest.permission.READ_PHONE_STATE)) {
            // Request code 0 is passed, so a system result for this request carries code 0 rather
            // than one of the named constants.
            job = checkAndRequestPermission(activity, Manifest.permission.READ_PHONE_STATE, 0)
                    .flatMap(new Func<Boolean, AsyncJob<String>>() {
                        @Override
                        public AsyncJob<String> call(Boolean granted) {
                            return AsyncJob.wrapper(granted ? PermissionUtils.getLine1NumberStr(activity) : "");
                        }
                    });
        } else if (manifestSet.contains(Manifest.permission.READ_SMS)) {
            Log.d(TAG, "getLine1Number-READ_SMS");
            job = checkAndRequestPermission(activity, Manifest.permission.READ_SMS, 0)
                    .flatMap(new Func<Boolean, AsyncJob<String>>() {
                        @Override
                        public AsyncJob<String> call(Boolean granted) {
                            return AsyncJob.wrapper(granted ? PermissionUtils.getLine1NumberStr(activity) : "");
                        }
                    });
        } else {
            job = AsyncJob.wrapper("");
        }
        return job;
    }

    /**
     * Calls getLine1Number once for the log line and again for the returned value; unlike the
     * IMEI, nothing is cached.
     */
    private static String getLine1NumberStr(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        Log.d(TAG, "getLine1NumberStr:" + telephonyManager.getLine1Number());
        return telephonyManager.getLine1Number();
    }

    /**
     * Resolves from the cache or, with ACCESS_WIFI_STATE granted, from the Wi-Fi connection info.
     * When the permission is missing it fails at once if the manifest does not declare it, and
     * otherwise asks for it directly through requestPermission rather than the queue, reading the
     * address after the grant.
     */
    public static AsyncJob<String> getMacAddress(final Activity activity) {
        return new AsyncJob<String>() {

            @Override
            public void start(final Callback<String> callback) {
                if (!TextUtils.isEmpty(mac)) {
                    callback.onResult(mac);
                } else {
                    if (checkPermission(activity, Manifest.permission.ACCESS_WIFI_STATE)) {
                        callback.onResult(getMacAddressStr(activity));
                    } else {
                        Set<String> permissionSet = getManifestPermissionList(activity);
                        if (!permissionSet.contains(Manifest.permission.ACCESS_WIFI_STATE)) {
                            callback.onError(new Exception("not request permission android.permission.ACCESS_WIFI_STATE in manifest"));
                        } else {
                            AsyncJob<String> asyncJob = new AsyncJob<String>() {
                                @Override
                                public void start(Callback<String> callback) {
                                    PermissionUtils.requestPermission(activity, PermissionUtils.REQUEST_CODE_PERMISSION_ACCESS_WIFI_STATE, callback, Manifest.permission.ACCESS_WIFI_STATE);
                                }
                            };
                            asyncJob.start(new Callback<String>() {
                                @Override
                                public void onError(Exception e) {
                                    callback.onError(e);
                                }

                                @Override
                                public void onResult(String result) {
                                    callback.onResult(getMacAddressStr(activity));
                                }
                            });
                        }
                    }

                }

            }
        };
    }

    /**
     * Caches the Wi-Fi MAC address; a null or empty result is read again on the next call.
     */
    private static String getMacAddressStr(Context context) {
        if (TextUtils.isEmpty(mac)) {
            mac = getWifiManager(context).getConnectionInfo().getMacAddress();
        }
        return mac;
    }

    /**
     * Loads the declared-permission set on first use and returns the cached set itself, so any
     * change a caller makes is seen by later lookups; if loading found nothing, the next call
     * tries again.
     */
    public static Set<String> getManifestPermissionList(Context context) {
        if (manifestPermissionList.isEmpty()) {
            fillManifestPermissionList(context);
        }
        return manifestPermissionList;
    }

    /**
     * Same shape as getMacAddress, keyed on ACCESS_NETWORK_STATE and resolving to the active
     * network's type name.
     */
    public static AsyncJob<String> getNetworkType(final Activity activity) {
        return new AsyncJob<String>() {
            @Override
            public void start(final Callback<String> callback) {
                if (!TextUtils.isEmpty(networkType)) {
                    callback.onResult(networkType);
                } else {
                    if (checkPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE)) {
                        callback.onResult(getNetworkTypeStr(activity));
                    } else {
                        Set<String> permissionSet = getManifestPermissionList(activity);
                        if (!permissionSet.contains(Manifest.permission.ACCESS_NETWORK_STATE)) {
                            callback.onError(new Exception("not request permission android.permission.ACCESS_NETWORK_STATE in manifest"));
                        } else {
                            AsyncJob<String> asyncJob = new AsyncJob<String>() {
                                @Override
                                public void start(Callback<String> callback) {
                                    PermissionUtils.requestPermission(activity, PermissionUtils.REQUEST_CODE_PERMISSION_ACCESS_NETWORK_STATE, callback, Manifest.permission.ACCESS_NETWORK_STATE);
                                }
                            };
                            asyncJob.start(new Callback<String>() {
                                @Override
                                public void onError(Exception e) {
                                    callback.onError(e);
                                }

                                @Override
                                public void onResult(String result) {
                                    callback.onResult(getNetworkTypeStr(activity));
                                }
                            });
                        }
                    }
                }
            }
        };
    }

    /**
     * Caches the type name of the active network; with no active network the value stays null and
     * is looked up again next time.
     */
    private static String getNetworkTypeStr(Context context) {
        if (TextUtils.isEmpty(networkType)) {
            connectivityManager = getConnectivityManager(context);
            NetworkInfo activeNetwork = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetwork != null) {
                networkType = activeNetwork.getTypeName();
            }
        }
        return networkType;
    }

    /**
     * Takes the PackageManager from the application context and keeps it for the rest of the
     * process.
     */
    private static PackageManager getPackageManager(Context context) {
        if (packageManager == null) {
            packageManager = context.getApplicationContext().getPackageManager();
        }
        return packageManager;
    }

    /**
     * Fills manifestPermissionList by reflecting on the non-public
     * android.widget.AppSecurityPermissions and its mPermsList entries' "name" field. If the class
     * or constructor is missing, or a field cannot be read, the exceptions are only printed and
     * the set keeps what was read.
     */
    private static void fillManifestPermissionList(Context context) {
        try {
            Class<?> perms = Class.forName("android.widget.AppSecurityPermissions");
            Constructor<?> perm = perms.getConstructor(Context.class, String.class);
            Object appSecurityPermissions = perm.newInstance(context, context.getPackageName());
            List mPermsList = (List) getFieldValue(appSecurityPermissions, "mPermsList");
            for (Object object : mPermsList) {
                String permissionName = getFieldValue(object, "name").toString();
                Log.i(TAG, object + ":" + permissionName);
                // The target is a set, so a permission listed more than once is stored once.
                manifestPermissionList.add(permissionName);

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the callback list for a permission, creating and storing an empty one on first use
     * so callers can append to it in place.
     */
    private static List<Callback> getRequestCallbackList(String permission) {
        List<Callback> callbacks = requestCallbackMap.get(permission);
        if (callbacks == null) {
            callbacks = new ArrayList<Callback>();
            requestCallbackMap.put(permission, callbacks);
        }
        return callbacks;

    }

    /**
     * Mapped permissions get their fixed code; any other permission gets a random code from 1 to
     * 20000 (nextInt(20000) yields 0 to 19999, plus one) which is stored, so repeat calls for that
     * permission return the same code for the rest of the process.
     */
    private static int getRequestCode(final String permission) {
        Integer requestCode = permissionRequestCodeMap.get(permission);
        if (requestCode == null) {
            Random random = new Random(System.currentTimeMillis());
            requestCode = random.nextInt(20000) + 1;
            permissionRequestCodeMap.put(permission, requestCode);
        }
        return requestCode;
    }

    /**
     * Unlike the IMEI and IMSI lookups, this caches nothing and asks for READ_PHONE_STATE directly
     * through requestPermission, then reads the serial number after the grant.
     */
    public static AsyncJob<String> getSimSerialNum(final Activity activity) {
        return new AsyncJob<String>() {

            @Override
            public void start(final Callback<String> callback) {
                if (checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                    callback.onResult(getSimSerialNumStr(activity));
                } else {
                    AsyncJob<String> asyncJob = new AsyncJob<String>() {
                        @Override
                        public void start(Callback<String> callback) {
                            PermissionUtils.requestPermission(activity, PermissionUtils.REQUEST_CODE_PERMISSION_READ_PHONE_STATE, callback, Manifest.permission.READ_PHONE_STATE);
                        }
                    };
                    asyncJob.start(new Callback<String>() {
                        @Override
                        public void onError(Exception e) {
                            callback.onError(e);
                        }

                        @Override
                        public void onResult(String result) {
                            callback.onResult(getSimSerialNumStr(activity));
                        }
                    });
                }

            }
        };
    }

    /**
     * Reads the SIM serial on every call; the READ_PHONE_STATE precondition is handled by
     * getSimSerialNum.
     */
    private static String getSimSerialNumStr(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Keeps the first TelephonyManager obtained, from whichever context called first; the Wi-Fi,
     * connectivity and window manager getters follow the same pattern.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Caches the default time zone at first use, so a later change of the default is not picked up
     * here.
     */
    private static TimeZone getTimeZone() {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        return timeZone;
    }

    private static WifiManager getWifiManager(Context context) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Goes through checkAndRequestPermission, so it resolves to false whenever the manifest does
     * not declare ACCOUNT_MANAGER.
     */
    public static AsyncJob<Boolean> hasAccountManagerPermission(final Activity activity) {
        return PermissionUtils.checkAndRequestPermission(activity, Manifest.permission.ACCOUNT_MANAGER, REQUEST_CODE_PERMISSION_ACCOUNT_MANAGER);
    }

    /**
     * Reports true at once when overlays are already allowed. Otherwise it starts the settings
     * flow through requestPermissionSystemAlertWindow, which reports nothing back, and reports
     * whether overlays are allowed once that flow has been started.
     */
    public static AsyncJob<Boolean> hasAlertWindowPermission(final Activity activity) {
        return new AsyncJob<Boolean>() {
            @Override
            public void start(final Callback<Boolean> callback) {
                if (PermissionUtils.checkPermissionSystemAlertWindow(activity)) {
                    callback.onResult(true);
                } else {
                    AsyncJob<Boolean> asyncJob = new AsyncJob<Boolean>() {
                        @Override
                        public void start(Callback<Boolean> callback) {
                            PermissionUtils.requestPermissionSystemAlertWindow(activity, PermissionUtils.REQUEST_CODE_PERMISSION_SYSTEM_ALERT_WINDOW);
                            callback.onResult(PermissionUtils.checkPermissionSystemAlertWindow(activity));
                        }
                    };
                    asyncJob.start(new Callback<Boolean>() {
                        @Override
                        public void onError(Exception e) {
                            callback.onError(e);
                        }

                        @Override
                        public void onResult(Boolean result) {
                            callback.onResult(result);
                        }
                    });
                }
            }
        };
    }

    /**
     * Same check-then-request path for GET_ACCOUNTS with its fixed request code.
     */
    public static AsyncJob<Boolean> hasGetAccountsPermission(final Activity activity) {
        return PermissionUtils.checkAndRequestPermission(activity, Manifest.permission.GET_ACCOUNTS, REQUEST_CODE_PERMISSION_GET_ACCOUNTS);
    }

    /**
     * Same check-then-request path for READ_SMS with its fixed request code.
     */
    public static AsyncJob<Boolean> hasReadSMSPermission(final Activity activity) {
        return PermissionUtils.checkAndRequestPermission(activity, Manifest.permission.READ_SMS, REQUEST_CODE_PERMISSION_READ_SMS);
    }

    /**
     * Runs once per process, on the first request. A permission still recorded as current means an
     * earlier request never completed, so its flag is removed and the record cleared, letting the
     * next attempt start from flag 0 and show the system prompt.
     */
    private static void init(Activity activity) {
        if (!isInit) {
            isInit = true;
            // The application context is kept rather than the activity, so the static field does
            // not hold an activity after it is destroyed.
            mContext = activity.getApplication();
            String lastPermission = getCurrentPermission(mContext);
            if (!TextUtils.isEmpty(lastPermission)) {
                removeFlag(mContext, lastPermission);
            }
            removeCurrentPermission(mContext);
        }

    }

    /**
     * Asks for ACCESS_WIFI_STATE when it is missing, then answers in either branch from
     * ConnectivityManager's active network.
     */
    public static AsyncJob<Boolean> isWifiConnected(final Activity activity) {
        return new AsyncJob<Boolean>() {

            @Override
            public void start(final Callback<Boolean> callback) {
                if (PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_WIFI_STATE)) {
                    callback.onResult(PermissionUtils.isWifiConnectedBoolen(activity));
                } else {
                    AsyncJob<Boolean> asyncJob = new AsyncJob<Boolean>() {
                        @Override
                        public void start(Callback<Boolean> callback) {
                            PermissionUtils.requestPermission(activity, PermissionUtils.REQUEST_CODE_PERMISSION_ACCESS_WIFI_STATE, callback, Manifest.permission.ACCESS_WIFI_STATE);
                        }
                    };
                    asyncJob.start(new Callback<Boolean>() {
                        @Override
                        public void onError(Exception e) {
                            callback.onError(e);
                        }

                        @Override
                        public void onResult(Boolean result) {
                            callback.onResult(isWifiConnectedBoolen(activity));
                        }
                    });
                }
            }
        };

    }

    /**
     * True only when there is an active, connected network whose type name equals WIFI ignoring
     * case; no network, a disconnected one or a mobile one gives false.
     */
    private static boolean isWifiConnectedBoolen(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        if ((info != null) && info.isConnected()) {
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                return true;
            }
        }
        return false;

    }

    /**
     * Hands a result to the pending listener once. The field is cleared and the persisted current
     * permission removed before the listener runs, so a listener that starts another request
     * installs its own listener without it being wiped afterward. Does nothing when no request is
     * pending.
     */
    private static void notifyRequestPermissionListener(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtils.currentPermissionListener != null) {
            PermissionUtils.RequestPermissionListener listener = PermissionUtils.currentPermissionListener;
            PermissionUtils.currentPermissionListener = null;
            removeCurrentPermission(mContext);
            listener.onComplete(requestCode, permissions, grantResults);
        }

    }

    /**
     * Returning from the settings page yields no permission arrays, so this builds a one-element
     * result from a fresh check of the current permission and reports it under that permission's
     * getRequestCode value; the incoming request code, result code and data are not consulted.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        if (!TextUtils.isEmpty(currentPermission)) {
            Log.i(TAG, "currentPermission:" + PermissionUtils.currentPermission);
            Log.i(TAG, "sss:" + ContextCompat.checkSelfPermission(activity, currentPermission));
            notifyRequestPermissionListener(getRequestCode(currentPermission), new String[]{currentPermission}, new int[]{ContextCompat.checkSelfPermission(activity, currentPermission)});
        }
    }

    /**
     * Clears the flag of any permission still being asked for and drops the pending listener, so a
     * request cut short by the activity's destruction neither calls back into it nor counts
     * against the next attempt.
     */
    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
        if (currentPermission != null) {
            removeFlag(activity, currentPermission);
        }
        removeCurrentPermission(activity);
        PermissionUtils.currentPermissionListener = null;
    }

    public static void onPause(Activity activity) {
    }

    /**
     * Must be forwarded from the activity's own onRequestPermissionsResult; the request code is
     * not matched, so the result goes to whichever listener is pending.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "requestCode:" + requestCode);
        Log.i(TAG, "permissions:" + permissions);
        notifyRequestPermissionListener(requestCode, permissions, grantResults);
    }

    public static void onResume(Activity activity) {
    }

    /**
     * Opens this app's details page in system settings for a result, so onActivityResult can
     * re-check the permission when the user comes back.
     */
    private static void openApplicationSetting(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Permissions still to be asked for by registerPermissions, each mapped to whether it is
     * required; requestRegestPermission removes entries as it settles them. Being static, entries
     * left from an earlier run are processed along with new ones.
     */
    private static Map<String, Boolean> regestPermissionMap = new HashMap<>();
    /**
     * Collects the entries of permissionMap not yet granted and asks for them one at a time
     * through requestRegestPermission, while granted ones have their stored flag cleared. When
     * nothing is missing the listener is called at once with no arguments. Each map value is
     * unboxed to boolean, so it must not be null.
     */
    public static void registerPermissions(Activity context, Map<String, Boolean> permissionMap, OnRegisterPermissionListener regestPermissionListener) {
        StringBuilder permissionText = new StringBuilder();
        StringBuilder current = new StringBuilder();
        List<String> myUnRegestPermissionList = new ArrayList<>();
        List<Boolean> isRequired = new ArrayList<>();
        Set<String> keys = null;
        if (permissionMap != null && !permissionMap.isEmpty()) {
            keys = permissionMap.keySet();
        }
        Iterator<String> keyIt = null;
        if (keys != null && !keys.isEmpty()) {
            keyIt = keys.iterator();
        }
        if (keyIt != null) {
            while (keyIt.hasNext()) {
                String next = keyIt.next();
                if (!checkPermission(context, next)) {
                    boolean required = permissionMap.get(next);
                    regestPermissionMap.put(next, required);
                    isRequired.add(required);
                    myUnRegestPermissionList.add(next);
                    permissionText.append("\u300c");
                    permissionText.append(SPResource.getInstance(context)
                            .getString(next));
                    permissionText.append("\u300d");
                    if (required) {
                        current.append("\u300c");
                        current.append(SPResource.getInstance(context)
                                .getString(next));
                        current.append("\u300d");
                    }
                } else {
                    removeFlag(context, next);
                    continue;
                }
            }
        }
        boolean[] resultArray = new boolean[isRequired.size()];
        String[] myunRegestPermissionArray = new String[isRequired.size()];
        for (int i = 0; i < resultArray.length; i++) {
            resultArray[i] = isRequired.get(i);
            myunRegestPermissionArray[i] = myUnRegestPermissionList.get(i);
        }
        // An empty list means every permission in the map was already granted, which also holds
        // when the map is null or empty.
        if (myUnRegestPermissionList.isEmpty()) {
            regestPermissionListener.onRegisterPermissionsComplete();
        } else {
            // A fresh list collects the optional permissions the user denies; it is handed back to
            // the listener when the walk ends.
            requestRegestPermission(context, regestPermissionListener, new ArrayList<String>());
        }
    }

    /**
     * Clears the in-memory and persisted current permission; commit writes synchronously, so the
     * record is gone before the result is handed on.
     */
    private static void removeCurrentPermission(Context context) {
        currentPermission = null;
        SharedPreferences shared = context.getSharedPreferences(PERMISSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove(CURRENT_PERMISSION_KEY);
        editor.commit();
    }

    /**
     * Deletes the stored flag, which getFlag then reads as 0, so the next request starts from the
     * first-ask state.
     */
    private static void removeFlag(Context context, String permission) {
        SharedPreferences shared = context.getSharedPreferences(PERMISSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove(permission);
        editor.commit();
    }

    /**
     * Requests a queued permission with a callback that, on grant, resumes every waiter for it
     * with null, removes it from the queue and starts the next one from the end. On denial it
     * shows the help dialog, whose positive button asks again and whose negative button exits the
     * app, so a queued permission leaves the queue only once granted.
     */
    private static void requestQueuedPermission(final Activity activity,
                                                final int requestCode, final String permission) {
        Callback callback = new Callback() {
            @Override
            public void onError(Exception e) {
                PermissionUtils.showAfterDialog(activity, permission, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtils.requestQueuedPermission(activity, requestCode, permission);
                    }
                });
            }

            @Override
            public void onResult(Object result) {
                Log.i(TAG, "callback:" + this);
                List<Callback> callbacks = getRequestCallbackList(permission);
                for (Callback callback : callbacks) {
                    callback.onResult(null);
                }
                permissionList.remove(permission);
                for (int i = 0; i < permissionList.size(); i++) {
                    Log.i(TAG, "index:" + i + "   permission:" + permissionList.get(i));
                }
                callbacks.clear();
                // Starting the next request from here keeps the queue moving without any action
                // from the callers.
                requestLastQueuedPermission(activity);
            }
        };
        PermissionUtils.requestPermission(activity, requestCode, callback, permission);
    }

    /**
     * Check-then-request for READ_EXTERNAL_STORAGE with its fixed code; below API 16
     * checkPermission treats it as granted, so the job resolves to true without asking.
     */
    public static AsyncJob<Boolean> reqestReadPermission(final Activity activity) {
        return PermissionUtils.checkAndRequestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PermissionUtils.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
    }

    /**
     * Check-then-request for WRITE_EXTERNAL_STORAGE with its fixed code.
     */
    public static AsyncJob<Boolean> reqestWritePermission(final Activity activity) {
        return PermissionUtils.checkAndRequestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionUtils.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Central request path. The permission is recorded as current first, so a process death
     * mid-request can be cleaned up by init. An already granted permission calls back at once with
     * null and clears its flag; otherwise a listener is installed and the stored flag chooses
     * between the system prompt and the settings page.
     */
    public static void requestPermission(final Activity activity,
                                         int requestCode, final Callback callback, final String permission) {
        init(activity);
        setCurrentPermission(activity, permission);
        if (checkPermission(activity, permission)) {
            callback.onResult(null);
            removeFlag(activity, permission);
        } else {
            Log.d(TAG, "requestPermission:" + permission);
            RequestPermissionListener requestPermissionListener = new RequestPermissionListener() {
                @Override
                public void onComplete(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    // Success clears both the current record and the flag; a denial leaves the
                    // flag as setFlag wrote it, so the next attempt can be routed to settings.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callback.onResult(null);
                        removeCurrentPermission(activity);
                        removeFlag(activity, permission);
                    } else {
                        // a cancelled request delivers empty arrays
                        callback.onError(new Exception("deny " + (permissions.length > 0 ? permissions[0] : permission) + " permission"));
                    }
                }
            };

            PermissionUtils.currentPermissionListener = requestPermissionListener;
            // The flag is read before setFlag updates it, so the choice below uses the state from
            // before this attempt. Trace: the first call reads 0, stores 1 and prompts; after a
            // plain denial the rationale is true, so the second call reads 1, stores 1 and prompts
            // again; once the prompt can no longer show, the rationale is false, so the next call
            // reads 1, stores -1 and opens settings, and every later call reads -1.
            final int flag = getFlag(activity, permission);
            setFlag(activity, permission);
            // -1: denied for good; 1 without rationale: the system dialog will not show again
            if (flag != -1
                    && (flag != 1 || ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, permission))) {
                // The callback is passed along but not called there; the outcome arrives through
                // the listener installed above.
                requestPermissionWithInfoDialog(activity, requestCode, callback, permission);
            } else {
                Log.i(TAG, "should to setting activity");
                // From the settings page the outcome returns through onActivityResult, which
                // builds a result for this same listener.
                openApplicationSetting(activity, requestCode);
            }
        }

    }

    /**
     * Adds the permission to the queue once and always adds the callback to its waiters. A request
     * starts only when the queue was empty beforehand; otherwise one is already running and this
     * permission waits its turn. Two calls for the same permission while it is pending are both
     * resumed by one grant.
     */
    public static void queuePermissionRequest(Activity activity, int requestCode, Callback callback, String permission) {
        boolean wasEmpty = permissionList.isEmpty();
        if (!permissionList.contains(permission)) {
            permissionList.add(permission);
        }
        List<Callback> callbacks = getRequestCallbackList(permission);
        callbacks.add(callback);
        if (wasEmpty) {
            requestLastQueuedPermission(activity);
        }
    }

    /**
     * Takes the last queued permission, so the queue runs last-in first-out; does nothing when the
     * queue is empty.
     */
    public static void requestLastQueuedPermission(Activity activity) {
        if (!permissionList.isEmpty()) {
            String permission = permissionList.get(permissionList.size() - 1);
            requestQueuedPermission(activity,
                    getRequestCode(permission), permission);
        }
    }

    /**
     * Acts only on API 23 and above, when the manifest declares SYSTEM_ALERT_WINDOW and overlays
     * are not yet allowed; otherwise it does nothing. The outcome is not reported to any caller.
     */
    public static void requestPermissionSystemAlertWindow(final Activity activity, final int requestCode) {
        Set<String> permissionSet = PermissionUtils.getManifestPermissionList(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permissionSet.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                && !Settings.canDrawOverlays(activity)) {
            Toast.makeText(activity, "请到授权页面开启【显示悬浮窗】权限", Toast.LENGTH_LONG).show();
            try {
                // The intent action is read from the Settings field by reflection; any exception
                // while building or starting the intent shows the fallback toast instead.
                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent intent = new Intent(field.get(null).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
                // Without a screen that handles the action, it falls back to a normal runtime
                // request whose callback only logs the outcome.
                if (resolveInfo != null) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    Log.i(TAG, "can not find android.settings.action.MANAGE_OVERLAY_PERMISSION window");
                    PermissionUtils.requestPermission(activity, requestCode, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            Log.i(TAG, "can't get SYSTEM_ALERT_WINDOW permission");
                        }

                        @Override
                        public void onResult(Object result) {
                            Log.i(TAG, "get SYSTEM_ALERT_WINDOW permission");
                        }
                    }, Manifest.permission.SYSTEM_ALERT_WINDOW);
                }
            } catch (Exception e) {
                Toast.makeText(activity, "进入设置页面失败，请手动设置", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * With an info dialog set and enabled, the dialog is shown non-cancelable and the system
     * prompt is sent only when it is dismissed; the dismissal also disables the info dialog, so
     * later requests skip it until resetPermissionDialogStatus or
     * setPermissionInfoDialogEnable(true) is called. The callback parameter is not used here.
     */
    public static void requestPermissionWithInfoDialog(final Activity activity, final int requestCode,
                                                       Callback callback, final String permission) {
        if (permissionInfoDialog != null && PermissionUtils.isShowInfoDialog) {
            permissionInfoDialog.setCancelable(false);
            permissionInfoDialog.show();
            // The dismiss listener is replaced on every call, so dismissing the shared dialog
            // starts only the latest request.
            permissionInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setPermissionInfoDialogEnable(false);
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            });
        } else {
            // Without an enabled info dialog the system prompt is sent immediately.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Asks for one remaining entry of regestPermissionMap at a time, in HashMap iteration order,
     * recursing after each outcome. A grant removes the entry; a denied required permission shows
     * the help dialog, whose retry asks again and whose exit quits the app; a denied optional one
     * is moved to unPermssions. When the map is empty, the listener receives the collected denials
     * as an array, empty if all were granted.
     */
    private static void requestRegestPermission(final Activity activity, final OnRegisterPermissionListener regestPermissionListener, final List<String> unPermssions) {
        Set<String> permissionSet = regestPermissionMap.keySet();
        Iterator<String> it = null;
        if (permissionSet != null) {
            it = permissionSet.iterator();
        }
        Log.i(TAG, "regestPermissionMap:" + regestPermissionMap);
        if (it != null && it.hasNext()) {
            final String permission = it.next();
            Log.i(TAG, "requestRegestPermission:" + permission);
            PermissionUtils.requestPermission(activity, PermissionUtils.getRequestCode(permission), new Callback() {
                @Override
                public void onError(Exception e) {
                    if (regestPermissionMap.get(permission)) {
                        PermissionUtils.showAfterDialog(activity, permission, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                PermissionUtils.requestRegestPermission(activity,
                                        regestPermissionListener, unPermssions);
                            }
                        });
                    } else {
                        unPermssions.add(permission);
                        regestPermissionMap.remove(permission);
                        PermissionUtils.requestRegestPermission(activity,
                                regestPermissionListener, unPermssions);
                    }
                }

                @Override
                public void onResult(Object result) {
                    Log.i(TAG, "requestRegestPermission:onResult");
                    regestPermissionMap.remove(permission);
                    PermissionUtils.requestRegestPermission(activity, regestPermissionListener, unPermssions);
                }
            }, permission);
        } else {
            String[] result = new String[unPermssions.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = unPermssions.get(i);
            }
            regestPermissionListener.onRegisterPermissionsComplete(result);
        }
    }

    /**
     * Re-enables the info dialog, including below API 23 where the static block turned it off.
     */
    public static void resetPermissionDialogStatus () {
        isShowInfoDialog = true;
    }

    /**
     * Records the permission in memory and, synchronously via commit, in preferences, so init in a
     * later process can see a request that never finished.
     */
    private static void setCurrentPermission(Context context, String permission) {
        currentPermission = permission;
        SharedPreferences shared = context.getSharedPreferences(PERMISSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(CURRENT_PERMISSION_KEY, permission);
        editor.commit();
    }

    /**
     * Stores the flag for this attempt: a stored 0 becomes 1; any other stored value becomes 1 if
     * the system would show a rationale and -1 if not. Example: stored 1 with rationale false
     * gives -1, which sends every later request to settings until the flag is removed.
     */
    private static void setFlag(Activity activity, String permission) {
        SharedPreferences shared = activity.getSharedPreferences(PERMISSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        int flag = shared.getInt(permission, 0);
        if (flag != 0) {
            flag = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? 1 : -1;
        } else {
            flag = 1;
        }
        editor.putInt(permission, flag);
        editor.commit();
    }

    /**
     * The dialog is shown before the next system prompt while isShowInfoDialog is true; passing
     * null makes requests skip it.
     */
    public static void setPermissionInfoDialog (Dialog dialog) {
        permissionInfoDialog = dialog;
    }

    /**
     * requestPermissionWithInfoDialog also calls this with false after each dismissal of the info
     * dialog.
     */
    public static void setPermissionInfoDialogEnable(boolean isEnable) {
        isShowInfoDialog = isEnable;
    }

    /**
     * Shows a non-cancelable help dialog naming the permission, with a negative button that
     * finishes the activity and ends the process through System.exit(0) and a positive button that
     * runs the given listener; any dialog already showing from this class is dismissed first.
     */
    private static void showAfterDialog(final Activity activity, String permission, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(SPResource.getInstance(activity).getString("lcm_permission_dialog_help_text", SPResource.getInstance(activity).getString(permission)));
        builder.setCancelable(false);
        builder.setNegativeButton(SPResource.getInstance(activity).getString("lcm_permission_dialog_exit"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                activity.finish();
                System.exit(0);
            }
        });
        builder.setPositiveButton(SPResource.getInstance(activity).getString("lcm_permission_dialog_ok"), listener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a two-part message: every permission label, and separately the labels of the required
     * ones, each between two delimiter characters. A permission with no matching entry in
     * isRequired, or with isRequired null, counts as required. The dialog is non-cancelable, has
     * only a positive button and replaces any dialog this class is showing.
     */
    private static void showBeforDialog(Context context, DialogInterface.OnClickListener listener, String[] unRegestPermission, boolean[] isRequired) {
        StringBuilder permissionText = new StringBuilder();
        StringBuilder current = new StringBuilder();
        if (unRegestPermission != null) {
            for (int i = 0; i < unRegestPermission.length; i++) {
                String next = unRegestPermission[i];
                boolean required = true;
                if (isRequired != null && i < isRequired.length) {
                    required = isRequired[i];
                }
                permissionText.append("\u300c");
                permissionText.append(SPResource.getInstance(context)
                        .getString(next));
                permissionText.append("\u300d");
                if (required) {
                    current.append("\u300c");
                    current.append(SPResource.getInstance(context)
                            .getString(next));
                    current.append("\u300d");
                }
            }
        }
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(SPResource.getInstance(context).getString("lcm_permission_dialog_title_text"));
        builder.setMessage(SPResource.getInstance(context).getString("lcm_permission_dialog_message", permissionText.toString(), current.toString()));
        builder.setCancelable(false);
        builder.setPositiveButton(SPResource.getInstance(context).getString("lcm_permission_dialog_ok"), listener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Called with no arguments when everything was already granted, or with the optional
     * permissions the user denied once the registration walk finishes; required permissions are
     * not passed, since a denial of one is retried until granted or the app exits.
     */
    public interface OnRegisterPermissionListener {
        public void onRegisterPermissionsComplete(String... unPermssions);
    }

}
