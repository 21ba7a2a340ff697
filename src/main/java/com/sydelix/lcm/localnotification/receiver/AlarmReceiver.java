/*
 * Turns an alarm broadcast into a posted system notification. Title, text, request code, repeat
 * flag and icon come from the intent extras. The builder adds a small icon, an optional accent
 * color, max priority, the default notification sound and a tap action that launches the app.
 * After posting, a non-repeating alarm's stored record is fetched by request code through
 * DBFetcher and deleted if that record is also non-repeating.
 */
package com.sydelix.lcm.localnotification.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sydelix.lcm.localnotification.LNLog;
import com.sydelix.lcm.localnotification.db.DBFetcher;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

public class AlarmReceiver extends BroadcastReceiver {
    private final static String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LNLog.d(TAG, "AlarmReceiver onReceive");
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        // Missing extras fall back to code 0, repeat true (so nothing is deleted) and the app's
        // own icon.
        int code = intent.getIntExtra("code", 0);
        boolean repeat = intent.getBooleanExtra("repeat", true);
        int iconId = intent.getIntExtra("icon", context.getApplicationInfo().icon);

        Resources res = context.getResources();
        String packageName = context.getPackageName();
        Bitmap largeIcon = BitmapFactory.decodeResource(res, iconId);
        // getIdentifier returns 0 when the app has no drawable of this name, which triggers the
        // fallback below.
        int smallIconId = res.getIdentifier("lcm_dena_small_icon", "drawable", packageName);
        if (smallIconId == 0) {
            // not found, use default icon
            LNLog.i(TAG, "not found smaller icon");
            smallIconId = iconId;
        }
        // This is also 0 when absent, and the color step below is then skipped.
        int notificationColorId = res.getIdentifier("lcm_notification_accent_color", "color", packageName);

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent launchIntent = context.getPackageManager().
                getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.setPackage(context.getPackageName());

        // The request code keeps the pending intents of different alarms apart.
        // FLAG_UPDATE_CURRENT lets a later alarm with the same code refresh the existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, code,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Set small icon(system_drawerIcon)
        builder.setSmallIcon(smallIconId);
        // Set large icon(main_icon)
        builder.setLargeIcon(largeIcon);
        // Set notification color for API 23 and upper, when the app has one
        if (notificationColorId != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColor(res.getColor(notificationColorId, context.getTheme()));
        }

        // Set priority
        builder.setPriority((NotificationCompat.PRIORITY_MAX));
        // Set sound(default)
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Set ticker
        builder.setTicker(title);
        // Set time
        builder.setWhen(System.currentTimeMillis());

        // Dismiss notification when user taps it
        builder.setAutoCancel(true);
        // Set title
        builder.setContentTitle(title);
        builder.setContentText(text);
        // Open the app on tap
        builder.setContentIntent(pendingIntent);

        // Zero clears every DEFAULT_ flag, so no default vibration or lights are added and the
        // sound set explicitly above stays in effect.
        builder.setDefaults(0);
        // Build notification
        Notification notification = builder.build();

        // The id is the current time cut to an int, so each post gets its own id and earlier
        // notifications stay visible instead of being replaced. The cast can yield a negative id.
        nm.notify((int)System.currentTimeMillis(), notification);

        // If not repeat, after execute delete it.
        if (!repeat) {
            DBFetcher dbFetcher = DBFetcher.getInstance(context);
            LocalNotificationEntity entity = dbFetcher.getNotificationByRequestCode(code);
            // Both the intent extra and the stored record must say non-repeating. If no record is
            // found the lookup gives null, and nothing is deleted.
            if (entity != null && !entity.getRepeat()) {
                LNLog.d(TAG, "del not repeat notification");
                dbFetcher.delNotification(entity);
            }
        }
    }
}
