/*
 * Reacts to a token refresh from Google Play services by sending a local GCM_ACTION_TOKEN_REFRESH
 * broadcast. The broadcast carries no token: LCMGcmListenerReceiver fetches the current one itself
 * through InstanceID. GCMPushMessageProvider triggers the same path when it sends this action
 * during initPushNotification.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LCMInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = LCMInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        PMPLog.i(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PMPLog.i(TAG, "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PMPLog.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Refer to {@link com.google.android.gms.iid.InstanceIDListenerService#onTokenRefresh()}
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        PMPLog.d(TAG, "onTokenRefresh()");

        /*
         * Send this action after Token refreshed, and you can get the device token
         * in the LCMGcmListenerReceiver when you implement Push Message Provider.
         */
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction(LCMGcmListenerReceiver.GCM_ACTION_TOKEN_REFRESH);
        // Only a receiver registered with LocalBroadcastManager in this process at that moment
        // gets this broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
