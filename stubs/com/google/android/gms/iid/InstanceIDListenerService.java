// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService (GCM is not
// served here). Play services start it when the app's tokens must be fetched again: every start
// calls onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class InstanceIDListenerService extends Service {

    private static final String TAG = InstanceIDListenerService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        Log.d(TAG, "tokens to be refreshed");
    }
}
