package com.sydelix.lcm.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.sydelix.lcm.localnotification.db.DBFetcher;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

    @Test
    public void setOnceStoresTheRowAndSchedulesItsAlarmAndRefusesAnEmptyTitle() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // the alarm manager reads hour and minute in GMT+8 on the device's date: a device in GMT+8
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        if (soon.get(Calendar.HOUR_OF_DAY) == 0 && soon.get(Calendar.MINUTE) < 2) {
            Thread.sleep(180000);
            soon = Calendar.getInstance();
            soon.add(Calendar.MINUTE, 2);
        }
        int hour = soon.get(Calendar.HOUR_OF_DAY);
        int minute = soon.get(Calendar.MINUTE);

        assertTrue(LocalNotificationManager.setOnce(activity, 7,
                new LocalNotification(activity, hour, minute, "Stamina", "Your stamina is full", 0)));
        assertEquals("Stamina", DBFetcher.getInstance(activity).getNotificationByRequestCode(7).getTitle());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        assertFalse(LocalNotificationManager.setOnce(activity, 8,
                new LocalNotification(activity, hour, minute, "", "no title", 0)));
        assertNull(DBFetcher.getInstance(activity).getNotificationByRequestCode(8));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
