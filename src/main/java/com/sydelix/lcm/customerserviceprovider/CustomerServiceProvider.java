/*
 * Entry point for a host app. It hands out one shared instance, stores the server domain and an
 * optional lifecycle listener on it, and showCS opens LcmCustomMainActivity with that domain as
 * the "domain" extra. Settings persist across getInstance calls because the same object is
 * returned each time.
 */
package com.sydelix.lcm.customerserviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.customerserviceprovider.views.LcmCustomMainActivity;

public class CustomerServiceProvider {
    private String mDomain;
    private LifeCycleListener lifeCycleListener;
    private final static String TAG = "CustomerServiceProvider";
    private static CustomerServiceProvider customerServiceProvider;

    /**
     * Each call rereads the logging switches through CSLog.init, even when the instance already
     * exists.
     */
    public static CustomerServiceProvider getInstance(Activity activity) {
        CSLog.init(activity);
        if (customerServiceProvider == null)
            customerServiceProvider = new CustomerServiceProvider();
        return customerServiceProvider;
    }

    private CustomerServiceProvider() {

    }

    public LifeCycleListener getLifeCycleListener() {
        return lifeCycleListener;
    }

    /**
     * LCM Server url
     *
     * @param domain
     */
    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    /**
     * same with Activity's life cycle
     *
     * @param lifeCycleListener
     */
    public void setLifeCycleListener(LifeCycleListener lifeCycleListener) {
        this.lifeCycleListener = lifeCycleListener;
    }

    public void showCS(Activity activity) {
        CSLog.d(TAG, "showCS");
        Intent intent = new Intent(activity, LcmCustomMainActivity.class);
        // mDomain is null if setDomain was never called, and the extra is then sent as null.
        intent.putExtra("domain", mDomain);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // If the activity cannot be started, the user sees the cs_activity_not_found string;
            // Res.getString yields empty text when that resource is missing.
            Toast.makeText(activity, Res.getString(activity, "cs_activity_not_found"), Toast.LENGTH_LONG).show();
            CSLog.e(TAG, "launch CsActivity error.", e);
        }
    }

    /**
     * Callbacks that mirror the Activity's onResume and onPause. They are only stored and returned
     * here, and the stored listener is null until set.
     */
    public static interface LifeCycleListener {
        void onResume(Activity activity);

        void onPause(Activity activity);
    }
}
