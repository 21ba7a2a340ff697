/*
 * On the boot-completed broadcast, takes every notification returned by
 * DBFetcher.getAllNotifications and passes each one to a new LCMAlarmManager through
 * setLocalNotification. Broadcasts with any other action do nothing beyond the log line.
 */
package com.sydelix.lcm.localnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydelix.lcm.localnotification.LCMAlarmManager;
import com.sydelix.lcm.localnotification.LNLog;
import com.sydelix.lcm.localnotification.db.DBFetcher;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

import java.util.List;

public class AlarmBootReceiver extends BroadcastReceiver {
    private final static String TAG = AlarmBootReceiver.class.getSimpleName();
    private final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        LNLog.d(TAG, "AlarmBootReceiver onReceive");

        // Putting the constant first in equals means a null action simply fails the check.
        if (ACTION_BOOT.equals(intent.getAction())) {
            LNLog.d(TAG, "Action: " + ACTION_BOOT);

            LCMAlarmManager manager;

            // Re-register stored notifications after reboot
            List<LocalNotificationEntity> list =
                    DBFetcher.getInstance(context).getAllNotifications();
            // A null or empty list leaves nothing to re-register, so it returns before creating
            // any manager.
            if (list == null || list.size() == 0) {
                return;
            }
            for (LocalNotificationEntity entity : list) {
                // Each entity gets its own manager instance; none is reused across iterations.
                manager = new LCMAlarmManager(context);
                manager.setLocalNotification(entity);
            }
        }

    }
}
