// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (GCM is not served
// here). A GCM delivery reaches the service as a started intent whose "message_type" says what it is:
// none for a message (its extras, "from" aside, are the data), "deleted_messages", "send_event" or
// "send_error" (with "google.message_id" and "error").
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {

    private static final String TAG = GcmListenerService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent.getStringExtra("message_type");
        if ("deleted_messages".equals(type)) {
            onDeletedMessages();
        } else if ("send_event".equals(type)) {
            onMessageSent(intent.getStringExtra("google.message_id"));
        } else if ("send_error".equals(type)) {
            onSendError(intent.getStringExtra("google.message_id"), intent.getStringExtra("error"));
        } else {
            Bundle data = intent.getExtras();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "message from " + from + ": " + data);
    }

    public void onDeletedMessages() {
        Log.d(TAG, "messages deleted on the server");
    }

    public void onMessageSent(String msgId) {
        Log.d(TAG, "message sent: " + msgId);
    }

    public void onSendError(String msgId, String error) {
        Log.d(TAG, "message " + msgId + " not sent: " + error);
    }
}
