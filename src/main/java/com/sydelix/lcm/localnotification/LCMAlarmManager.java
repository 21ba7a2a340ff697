/*
 * Schedules local notifications as AlarmManager broadcasts to AlarmReceiver. Each notification is
 * identified by its request code, which serves as both the PendingIntent id and the DBFetcher
 * record key. setLocalNotification only schedules: it computes the target time on a GMT+8 calendar
 * and converts it into an ELAPSED_REALTIME_WAKEUP trigger. cancelLocalNotification cancels the
 * alarm and deletes the stored record, and removeAllNotification does the same for every stored
 * record.
 */
package com.sydelix.lcm.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sydelix.lcm.localnotification.db.DBFetcher;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;
import com.sydelix.lcm.localnotification.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LCMAlarmManager {

    private static final String TAG = LCMAlarmManager.class.getSimpleName();
    private static final String ALARM_ACTION = "com.sydelix.lcm.localnotification.alarm.ACTION";
    /**
     * Value of getRepeatTime that means daily. When delay is 0, any other value is read as a
     * Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
     */
    private static final int EVERY_DAY = 5236;


    private Context context;
    private DBFetcher fetcher;

    public LCMAlarmManager(Context appContext) {
        this.context = appContext;
        fetcher = DBFetcher.getInstance(context);
    }

    /**
     * Days in a month numbered 1 to 12. Up to July the odd months have 31 days; from August the
     * even ones do. So month 8 gives 31 and month 9 gives 30, while February gives 29 for 2024 and
     * 28 for 1900.
     */
    private int getTotalDay(int year, int month) {
        int total = 0;
        if (month == 2) {
            total = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? 29 : 28;
        } else if (month <= 7) {
            total = month % 2 == 0 ? 30 : 31;
        } else {
            total = month % 2 == 0 ? 31 : 30;
        }

        return total;
    }

    /**
     * public boolean cancelLocalNotification(int requestCode) 取消指定ReqCode 本地推送
     *
     * @param requestCode broadcast id,用于取消.
     * @return 是否成功删除
     */
    public synchronized boolean cancelLocalNotification(int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ALARM_ACTION);
        // Uses the same receiver, action and request code as setLocalNotification, so this
        // PendingIntent matches the scheduled one; extras take no part in that match.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        // The alarm is cancelled either way. The method returns false when no record has this
        // request code, and otherwise returns the result of the delete.
        LocalNotificationEntity entity = fetcher.getNotificationByRequestCode(requestCode);
        if (entity != null) {
            return fetcher.delNotification(entity);
        } else {
            LNLog.e(TAG, "have no requestCode as " + requestCode);
            return false;
        }
    }

    /**
     * public int removeAllNotification() 删除所有通知
     *
     * @return 成功删除通知的数量
     */
    public synchronized int removeAllNotification() {
        // Only records whose delete succeeds are counted. The lock is reentrant, so the nested
        // synchronized call does not block.
        List<LocalNotificationEntity> list = fetcher.getAllNotifications();
        int count = 0;
        if (list != null && list.size() != 0) {
            for (LocalNotificationEntity entity : list) {
                if (cancelLocalNotification(entity.getRequestCode())) {
                    count++;
                }
            }
        }

        return count;
    }

    public void setLocalNotification(LocalNotificationEntity notification) {

        if (notification == null) {
            LNLog.e(TAG, "LocalNotificationEntity is null");
            return;
        }

        // 定制推送到达时间
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ALARM_ACTION);
        intent.putExtra("title", notification.getTitle());
        intent.putExtra("text", notification.getText());
        intent.putExtra("icon", notification.getIconResourceId());
        intent.putExtra("code", notification.getRequestCode());
        intent.putExtra("repeat", notification.getRepeat());
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the
        // extras just put are the ones delivered.
        PendingIntent pi = PendingIntent.getBroadcast(context, notification.getRequestCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Target times are wall-clock, but the alarm runs on the elapsed clock: trigger = sysTime
        // + (target - now). If now is 08:00 and the target is 09:00, the alarm fires 3,600,000 ms
        // after sysTime, and later changes to the device clock do not move it.
        long sysTime = SystemClock.elapsedRealtime();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // The zone is set before the instant, so the date, hour and minute below are GMT+8's
        // whatever the device zone is. For example, hour 9 becomes 01:00 UTC.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, notification.getMinute());
        calendar.set(Calendar.HOUR_OF_DAY, notification.getHour());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 非循环的单次提醒
        if (!notification.getRepeat()) {
            LNLog.d(TAG, "not repeat notification");

            long ctime = calendar.getTimeInMillis();
            // A time that has already passed today is dropped: no alarm is set, and it is not
            // moved to tomorrow.
            if (ctime >= now) {
                LNLog.d(TAG, "sent not repeat notification");
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, sysTime + (ctime - now), pi);
            }
        } else {
            LNLog.d(TAG, "repeat notification");
            // 循环条件
            long repeatTime = AlarmManager.INTERVAL_DAY;
            // With a delay, the target is delay days after the stored year, month (1 to 12) and
            // day. The branches count the days already gone, across at most one month end, and
            // move forward by the rest. For example, stored 2024-01-28, delay 5 and today
            // 2024-02-01 give 1 - 28 + 31 = 4 days gone, so one day is added. If no branch
            // applies, the target stays today.
            if (notification.getDelay() != 0) {

                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Covers a stored date in December of last year with today in January; December
                // has 31 days.
                if (currentYear - notification.getYear() == 1
                        && currentMonth + 12 - notification.getMonth() == 1
                        && currentDay - notification.getDay() + 31 < notification.getDelay()) {
                    calendar.add(Calendar.DATE, notification.getDelay() -
                            (currentDay - notification.getDay() + 31));

                } else if (currentYear == notification.getYear()
                        && currentMonth - notification.getMonth() == 1
                        && currentDay - notification.getDay() + getTotalDay(notification.getYear(),
                                notification.getMonth()) < notification
                                .getDelay()) {
                    calendar.add(Calendar.DATE, notification.getDelay() - (currentDay - notification.getDay()
                            + getTotalDay(notification.getYear(), notification.getMonth())));

                } else if (currentYear == notification.getYear()
                        && currentMonth == notification.getMonth()
                        && currentDay - notification.getDay() < notification.getDelay()) {
                    calendar.add(Calendar.DATE, notification.getDelay() - (currentDay - notification.getDay()));

                } else if (currentYear == notification.getYear()
                        && currentMonth == notification.getMonth()
                        && currentDay == notification.getDay()) {
                    calendar.add(Calendar.DATE, notification.getDelay());
                }

            } else if (notification.getRepeatTime() != EVERY_DAY) {
                // 周
                repeatTime = AlarmManager.INTERVAL_DAY * 7;
                // Counts the days to the wanted weekday. Today Wednesday (4) and repeatTime 2
                // (Monday) give 2 - 4 + 7 = 5 days ahead; the same weekday adds nothing.
                int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                if (currentDayOfWeek < notification.getRepeatTime()) {
                    calendar.add(Calendar.DATE, notification.getRepeatTime() - currentDayOfWeek);
                } else if (currentDayOfWeek > notification.getRepeatTime()) {
                    calendar.add(Calendar.DATE,
                            notification.getRepeatTime() - currentDayOfWeek + 7);
                }
            }

            long triggerAtTime = calendar.getTimeInMillis();
            // A time already passed is moved forward one period: a day, or a week.
            if (now > triggerAtTime) {
                calendar.add(Calendar.DATE, (int) (repeatTime / AlarmManager.INTERVAL_DAY));
                triggerAtTime = calendar.getTimeInMillis();
            }

            triggerAtTime = sysTime + (triggerAtTime - now);
            // From API 19 on, Android delivers repeating alarms inexactly, so firings may drift
            // from the set minute.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, repeatTime, pi);

        }
        LNLog.d(TAG, "send alram");
    }
}
