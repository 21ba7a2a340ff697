/*
 * Handles messages and delivery events from Google Cloud Messaging. Send results and
 * deleted-message notices are rebroadcast through LocalBroadcastManager to LCMGcmListenerReceiver,
 * which hands them to the app's listener. Incoming messages take one of two paths. While the app
 * is in the foreground they are rebroadcast the same way. Otherwise a status-bar notification is
 * shown and the message is recorded in GCMDBHelper under the same notification id that the
 * notification's launch intent carries.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.sydelix.lcm.pushmessageprovider.gcm.util.GcmProviderUtil;
import com.google.android.gms.gcm.GcmListenerService;

@SuppressLint("NewApi")
public class LCMGcmListenerService extends GcmListenerService {

    private static final String TAG = LCMGcmListenerService.class.getSimpleName();

    /**
     * Created in onCreate; onMessageReceived creates it again if it is still null.
     */
    private GCMDBHelper dbHelper;

    @SuppressWarnings("deprecation")
    private void showStatusBarNotification(int notificationId,String title,String message,String exetras) {
        PMPLog.d(TAG, "Show notification on status bar!");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The app's launcher icon is the large icon, and also the small icon unless a drawable
        // named lcm_dena_small_icon exists. getIdentifier returns 0 when the resource is missing.
        int icon = getApplicationInfo().icon;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);

        int res = getResources().getIdentifier("lcm_dena_small_icon", "drawable", getPackageName());
        /* If found notification icon, then assign it. */
        if (res != 0) {
            icon = res;
        } else {
            PMPLog.i(TAG, "not found smaller icon");
        }

        /* Set notification accent color. */
        int resColor = getResources().getIdentifier("lcm_notification_accent_color", "color", getPackageName());

        // The title argument is replaced by the application name, which also serves as the ticker
        // text.
        String ticker = title = GcmProviderUtil.getApplicationName(this);
        long when = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This targets the package's launcher activity that also declares this category.
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
        intent.addCategory("com.sydelix.lcm.category.LAUNCHER");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("notificationId", notificationId);
        intent.putExtras(bundle);

        // Using the notification id as the request code keeps each PendingIntent separate, because
        // PendingIntent matching ignores extras. With one shared code, notifications would share a
        // single PendingIntent and its notificationId extra.
        int requestID = notificationId;
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(icon);
        builder.setLargeIcon(bitmap);

        // Resources.getColor(int, Theme) needs API 23, hence the version check. If the color
        // resource is absent, no accent is set.
        if (resColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColor(getResources().getColor(resColor,getTheme()));
        }

        builder.setTicker(ticker);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PMPLog.i(TAG, "onCreate()");

        dbHelper = new GCMDBHelper(getApplicationContext());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        PMPLog.d(TAG, "onDeletedMessages()");

        // LocalBroadcastManager delivers only within this process, to receivers registered at that
        // moment; if none is registered, the event is dropped.
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction(LCMGcmListenerReceiver.GCM_ACTION_DELETED_MESSAGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PMPLog.i(TAG, "onDestroy()");
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        PMPLog.d(TAG, "onMessageReceived()");

        // Missing "extras" or "message" keys yield null, which is passed along unchanged.
        String extras = data.getString("extras");
        String message = data.getString("message");

        PMPLog.d(TAG, "From: " + from);
        PMPLog.d(TAG, "Extras: " + extras);
        PMPLog.d(TAG, "Message: " + message);

        if (GcmProviderUtil.isAppRunningForeground(this.getApplicationContext())) {
            Intent intent = new Intent();
            intent.setPackage(getPackageName());
            intent.setAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_RECEIVED);
            intent.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_FROM, from);
            intent.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_EXTRAS, extras);
            intent.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_MESSAGE, message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            // The id must be positive, because GCMDBHelper.insert throws for zero or negative
            // values.
            int notificationId = GcmProviderUtil.genRandomInt(1, Integer.MAX_VALUE);
            showStatusBarNotification(notificationId, from, message, extras);

            if (null == dbHelper) {
                dbHelper = new GCMDBHelper(getApplicationContext());
            }
            // The row is written after the notification is posted, keyed by the same id that the
            // launch intent carries as notificationId.
            dbHelper.insert(notificationId, message, extras);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        PMPLog.d(TAG, "onMessageSent()");
        PMPLog.d(TAG, "msgId: " + msgId);

        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_SENT);
        // LCMGcmListenerReceiver reads the id back under this same key.
        intent.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_MSGID, msgId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onSendError(String msgId, String error) {
        super.onSendError(msgId, error);
        PMPLog.d(TAG, "onSendError()");
        PMPLog.d(TAG, "msgId: " + msgId + "\nerror: " + error);

        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction(LCMGcmListenerReceiver.GCM_ACTION_SENT_ERROR);
        intent.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_MSGID, msgId);
        // The receiver reads msgId and error back under these keys and passes them to onSendError.
        intent.putExtra(LCMGcmListenerReceiver.EXTRA_KEY_ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
