/*
 * Static Android helpers for fetching a push device token on a background thread, reading the app
 * label and manifest meta-data, checking whether this app is in the foreground or a named service
 * is running, and drawing a bounded random integer. doGetDeviceTokenAsync asks InstanceID for a
 * token and then calls either onGetDeviceToken or onError with ErrorCode.GET_DEVICE_TOKEN_ERROR.
 * getApplicationName uses a PackageManager that is cached lazily in a static field, while
 * getMetadata asks the passed context each time.
 */
package com.sydelix.lcm.pushmessageprovider.gcm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sydelix.lcm.pushmessageprovider.gcm.PMPLog;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class GcmProviderUtil {
    private static final String TAG = GcmProviderUtil.class.getSimpleName();

    /**
     * Filled on first use by getPackageManager and kept for the life of the process; only
     * getApplicationName reads it.
     */
    private static PackageManager pm;

    /**
     * Get device token asynchronously
     *
     * @param context A context
     * @param projectNumber The gcm project number
     * @param callback A callback to get device token
     */
    public static void doGetDeviceTokenAsync(final Context context, final String projectNumber,
                                             final OnGetDeviceToken callback) {
        // Each call starts a new thread, and the callback is invoked on that thread rather than
        // the caller's, so a caller that touches views has to switch back to the main thread
        // itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceToken = null;
                PMPLog.d(TAG, "Get deviceToken start. projectNumber: " + projectNumber);
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    // getToken blocks while it talks to the network, which is why it runs off the
                    // calling thread; the scope is "GCM" and no extra options are passed.
                    deviceToken = instanceID.getToken(projectNumber, "GCM", null);
                    PMPLog.d(TAG, "Get deviceToken success. deviceToken: " + deviceToken);
                    callback.onGetDeviceToken(deviceToken);
                } catch (IOException e) {
                    PMPLog.e(TAG, "Get DeviceToken error", e);
                    // An IOException is reported through onError with code 101 and a fixed
                    // message, and onGetDeviceToken is not called in that case.
                    callback.onError(ErrorCode.GET_DEVICE_TOKEN_ERROR, "Get DeviceToken error");
                }
            }
        }).start();
    }

    /**
     * Generate a random integer
     *
     * @param start The lower bound
     * @param end The bound passed to Random#nextInt
     * @return A random integer not less than start
     */
    public static int genRandomInt(int start, int end) {
        Random r = new Random();
        // nextInt(end) yields 0 to end-1, so end must be positive or Random throws; the modulo
        // then folds that into 0 to end-start. Example: start=1, end=10 gives (0..9) % 10 + 1, so
        // 1 to 10; start=5, end=10 gives (0..9) % 6 + 5, so 5 to 10.
        return start + r.nextInt(end) % (end - start + 1);
    }

    /**
     * Get application name.
     *
     * @param context A context
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = null;
        // Called for its side effect of filling the static pm used below; the returned value is
        // not used here.
        getPackageManager(context);
        String packageName = context.getApplicationInfo().packageName;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            PMPLog.e(TAG, "Get ApplicationInfo error. packageName: " + packageName, e);
        }
        // An empty string is returned when the package lookup failed.
        return (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "");
    }

    /**
     * Get configurations from AndroidManifest.xml
     *
     * @param context A context
     * @param name The name of the meta-data
     */
    public static Object getMetadata(final Context context, final String name) {
        Object value;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.get returns the raw stored value, so non-string meta-data such as integers or
            // booleans comes back with its own type.
            value = ai.metaData == null ? null : ai.metaData.get(name);
            if (value != null && !"".equals(value)) {
                PMPLog.d(TAG, "get meta-data. name:" + name + ", value:" + value);
            } else {
                // A missing key, a null metaData bundle and an empty string all end up as "", so
                // callers get "" rather than null for anything not found.
                value = "";
                PMPLog.e(TAG, "meta-data can not be found. name:" + name
                        + ". Please check your AndroidManifest.xml");
            }
        } catch (final PackageManager.NameNotFoundException e) {
            value = "";
            PMPLog.e(TAG, "application with the given package name cannot be found"
                    + " on the system. packageName:" + context.getPackageName(), e);
        }

        return value;
    }

    private static PackageManager getPackageManager(Context context) {
        if (pm == null) {
            // The application context's manager is cached, so later calls reuse it whatever
            // context they pass.
            pm = context.getApplicationContext().getPackageManager();
        }
        return pm;
    }

    /**
     * Check whether the application is running foreground or not.
     *
     * @param context A context
     * @return <tt>true</tt> if running foreground else <tt>false</tt>
     */
    public static boolean isAppRunningForeground(Context context) {
        boolean isRunningForeground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 the running process list decides: any foreground-importance process whose
        // package list contains this package makes the result true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            PMPLog.d(TAG, "Android API version is upper than API 20(KITKAT_WATCH)."
                    + " version code: " + Build.VERSION.SDK_INT);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String pkgName : appProcess.pkgList) {
                        if (pkgName.equals(context.getPackageName())) {
                            isRunningForeground = true;
                        }
                    }
                }
            }
        } else {
            PMPLog.d(TAG, "Android API version lower than API 20(KITKAT_WATCH)."
                    + " version code: " + Build.VERSION.SDK_INT);
            // Before API 21 only the single top task is fetched, and its top activity's package
            // decides the result.
            ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1)
                    .get(0);
            String topActivityPackageName = runningTaskInfo.topActivity.getPackageName();
            if (topActivityPackageName.equals(context.getPackageName())) {
                isRunningForeground = true;
            }
        }
        PMPLog.d(TAG, "Is " + context.getPackageName() + " running foreground: "
                + isRunningForeground);
        return isRunningForeground;
    }

    /**
     * Check whether a service is running or not.
     *
     * @param context A context
     * @param serviceClassName The service's class name
     * @return <tt>true</tt> if service is running else <tt>false</tt>
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        boolean isRunning = false;
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);
        PMPLog.d(TAG, "Running services amount: " + serviceList.size());
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(serviceClassName)) {
                    isRunning = true;
                    break;
                }
            }
        } else {
            // An empty list returns false at once and skips the final log line.
            return isRunning;
        }
        PMPLog.d(TAG, "Is " + serviceClassName + " running: " + isRunning);
        return isRunning;
    }

    /**
     * Callback for doGetDeviceTokenAsync: onGetDeviceToken receives the token from InstanceID, and
     * onError receives an ErrorCode value with a message.
     */
    public interface OnGetDeviceToken {
        public void onGetDeviceToken(String deviceToken);
        public void onError(int errorCode, String errorMsg);
    }

    /**
     * Error code
     *
     */
    class ErrorCode {
        public static final int GET_DEVICE_TOKEN_ERROR = 101;
    }
}
