// Stand-in for Google Play services' com.google.android.gms.gcm.GcmReceiver (GCM is not served here).
// The app's manifest declares it for GCM's broadcasts; it hands each message to the app's service for
// com.google.android.c2dm.intent.RECEIVE (its GcmListenerService). deliver plays Google's part: it
// sends the app a message from a sender, as GCM does.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(RECEIVE).setPackage(context.getPackageName()).putExtras(intent));
    }

    /**
     * Sends the app a message from a sender; data is the message's key=value pairs joined by '&'.
     */
    public static void deliver(Context context, String from, String data) {
        Intent message = new Intent(RECEIVE).setPackage(context.getPackageName()).putExtra("from", from);
        for (String pair : data.split("&")) {
            int equals = pair.indexOf('=');
            message.putExtra(pair.substring(0, equals), pair.substring(equals + 1));
        }
        context.sendBroadcast(message);
    }
}
