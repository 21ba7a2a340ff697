/*
 * Tests LocalNotificationManager with Robolectric's alarm and notification shadows. Setting
 * one-shot and repeating notifications stores a row through DBFetcher and schedules an alarm, and
 * removing cancels and deletes them. Firing an alarm posts the notification, and a boot broadcast
 * schedules the stored rows again. Times are given as hour and minute computed in GMT+8. Alarm
 * triggers are read in elapsed realtime, so each comparison adds the offset between wall clock and
 * elapsed time.
 */
package com.sydelix.lcm.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.sydelix.g33002001.android.R;
import com.sydelix.lcm.localnotification.db.DBFetcher;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
    /**
     * One day in milliseconds, the interval of a daily alarm; a weekly one uses seven times it.
     */
    private static final long DAY = 86400000;

    @Before
    public void setUp() {
        // the alarm manager reads hour and minute in GMT+8: a device in GMT+8, unless a test says
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // the fetcher keeps the first context it got: the previous test's
        DBFetcher.mInstance = null;
    }

    @Test
    public void setOnceStoresTheRowAndSchedulesItsAlarmAndRefusesAnEmptyTitle() throws InterruptedException {
        Calendar soon = inTwoMinutes();
        int hour = soon.get(Calendar.HOUR_OF_DAY);
        int minute = soon.get(Calendar.MINUTE);
        // a phone whose date differs from GMT+8's at this moment
        TimeZone.setDefault(TimeZone.getTimeZone(hour < 20 ? "GMT-12" : "GMT+14"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        assertTrue(LocalNotificationManager.setOnce(activity, 7,
                new LocalNotification(activity, hour, minute, "Stamina", "Your stamina is full", 0)));
        assertEquals("Stamina", DBFetcher.getInstance(activity).getNotificationByRequestCode(7).getTitle());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Difference between wall clock and elapsed realtime; adding it turns the alarm's elapsed
        // trigger into a wall-clock time.
        long toWallClock = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // A tolerance of one minute covers the seconds in soon, since only its hour and minute are
        // passed.
        assertEquals(soon.getTimeInMillis(), shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs() + toWallClock, 60000.0);

        // An empty title makes setOnce return false, store no row under request code 8 and
        // schedule no second alarm.
        assertFalse(LocalNotificationManager.setOnce(activity, 8,
                new LocalNotification(activity, hour, minute, "", "no title", 0)));
        assertNull(DBFetcher.getInstance(activity).getNotificationByRequestCode(8));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void repeatingOnesComeBackADayOrAWeekAfterTheirTimeAndRemovingCancelsAndDeletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A time one minute ago with seconds cleared has already passed today, so the repeating
        // alarms must start one interval later.
        Calendar justPassed = Calendar.getInstance();
        justPassed.setTimeInMillis(System.currentTimeMillis() - 60000);
        justPassed.set(Calendar.SECOND, 0);
        justPassed.set(Calendar.MILLISECOND, 0);
        LocalNotification quest = new LocalNotification(activity, justPassed.get(Calendar.HOUR_OF_DAY),
                justPassed.get(Calendar.MINUTE), "Quest", "A new quest is open", 0);
        assertTrue(LocalNotificationManager.setRepeatingEveryDay(activity, 1, quest));
        assertTrue(LocalNotificationManager.setRepeatingDayOfWeek(activity, 2, justPassed.get(Calendar.DAY_OF_WEEK), quest));
        assertTrue(LocalNotificationManager.setRepeatingDayOfWeek(activity, 3, LocalNotificationManager.EVERY_FRIDAY, quest));
        long toWallClock = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(3, set.size());
        // Only the daily and the same-weekday alarms have a known first trigger, tomorrow and
        // seven days from now at that minute; the Friday one depends on today's weekday.
        for (ShadowAlarmManager.ScheduledAlarm alarm : set.subList(0, 2)) {
            assertEquals(justPassed.getTimeInMillis() + alarm.getIntervalMs(), alarm.getTriggerAtMs() + toWallClock, 1000.0);
        }
        assertEquals(List.of(DAY, 7 * DAY, 7 * DAY), List.of(set.get(0).getIntervalMs(), set.get(1).getIntervalMs(), set.get(2).getIntervalMs()));

        // Removing code 2 succeeds once; the second call finds nothing and returns false.
        assertTrue(LocalNotificationManager.removeLocalNotification(activity, 2));
        assertFalse(LocalNotificationManager.removeLocalNotification(activity, 2));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // removeAllNotification returns how many it removed, here codes 1 and 3.
        assertEquals(2, LocalNotificationManager.removeAllNotification(activity));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, DBFetcher.getInstance(activity).getAllNotifications().size());
    }

    @Test
    public void theAlarmPostsTheNotificationAndDropsAOneShotRowAndBootSchedulesTheRestAgain() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Calendar soon = inTwoMinutes();
        LocalNotificationManager.setOnce(activity, 7, new LocalNotification(activity,
                soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), "Stamina", "Your stamina is full", 0));
        // the daily one half a day away, so that the one-shot is always the first alarm due
        LocalNotificationManager.setRepeatingEveryDay(activity, 1, new LocalNotification(activity,
                (soon.get(Calendar.HOUR_OF_DAY) + 12) % 24, 0, "Daily", "Your bonus is ready", 0));
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        // Firing delivers the alarm's broadcast; idle lets the work queued on the main looper post
        // the notification.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Your stamina is full", shadowOf(shown).getContentText());
        assertEquals(R.drawable.lcm_dena_small_icon, shown.getSmallIcon().getResId());
        // A one-shot row is deleted once its alarm has fired, so it is not set again at boot.
        assertNull(DBFetcher.getInstance(activity).getNotificationByRequestCode(7));

        // a restart loses the alarms; the stored daily one is set again
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Cancelling every alarm gives the state of a restarted device, where only stored rows
            // can bring alarms back.
            alarms.cancel(alarm.operation);
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DAY, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
        // Exactly one alarm returns, the daily one, since the fired one-shot row is gone.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** A time two minutes ahead in GMT+8, not past its midnight. */
    private static Calendar inTwoMinutes() throws InterruptedException {
        Calendar soon = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        soon.add(Calendar.MINUTE, 2);
        // If soon falls in the first two minutes after midnight in GMT+8, now and soon lie on
        // different dates. Waiting three minutes puts now past midnight: 23:59 gives 00:01, and
        // after the wait 00:02 gives 00:04.
        if (soon.get(Calendar.HOUR_OF_DAY) == 0 && soon.get(Calendar.MINUTE) < 2) {
            Thread.sleep(180000);
            soon = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            soon.add(Calendar.MINUTE, 2);
        }
        return soon;
    }
}
