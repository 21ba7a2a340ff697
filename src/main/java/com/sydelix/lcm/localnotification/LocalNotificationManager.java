/*
 * Takes a caller's notification settings plus a repeat mode, checks them, saves them to the
 * database and schedules them. Each set method fills a LocalNotificationEntity with a repeat flag,
 * a repeat time (a weekday constant or EVERY_DAY), the request code, a delay and the hour and
 * minute, and passes it to commit. commit validates the entity, saves it through DBFetcher (which
 * replaces any record with the same request code) and then hands it to LCMAlarmManager. The
 * delayed daily variant first reads the stored record so that it can keep that record's start
 * date. Removal calls LCMAlarmManager directly.
 */
package com.sydelix.lcm.localnotification;

import android.content.Context;

import com.sydelix.lcm.localnotification.db.DBFetcher;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

import java.util.Calendar;

public class LocalNotificationManager {
	public static final String TAG = "MobageLocalNotification";

	/**
	 * Repeat-time marker for daily repetition; it lies outside Calendar's weekday range 1..7, so
	 * it cannot be confused with the EVERY_SUNDAY..EVERY_SATURDAY values.
	 */
	private static final int EVERY_DAY = 5236;
	/** Value for a repeating scheduled to occur each Sunday. */
	public static final int EVERY_SUNDAY = Calendar.SUNDAY;

	/** Value for a repeating scheduled to occur each Monday. */
	public static final int EVERY_MONDAY = Calendar.MONDAY;

	/** Value for a repeating scheduled to occur each Tuesday. */
	public static final int EVERY_TUESDAY = Calendar.TUESDAY;

	/** Value for a repeating scheduled to occur each Wednesday. */
	public static final int EVERY_WEDNESDAY = Calendar.WEDNESDAY;

	/** Value for a repeating scheduled to occur each Thursday. */
	public static final int EVERY_THURSDAY = Calendar.THURSDAY;

	/** Value for a repeating scheduled to occur each Friday. */
	public static final int EVERY_FRIDAY = Calendar.FRIDAY;

	/** Value for a repeating scheduled to occur each Saturday. */
	public static final int EVERY_SATURDAY = Calendar.SATURDAY;

	/**
	 * Set a repeating notification at a specified time of the specified day of every week.
	 *
	 * @param dayOfWeek should be one of LocalNotificationManager.EVERY_SUNDAY, LocalNotificationManager.EVERY_MONDAY, LocalNotificationManager.EVERY_TUESDAY,
	 *                  LocalNotificationManager.EVERY_WEDNESDAY, LocalNotificationManager.EVERY_THURSDAY, LocalNotificationManager.EVERY_FRIDAY,
	 *                  LocalNotificationManager.EVERY_SATURDAY
	 */
	public static boolean setRepeatingDayOfWeek(Context ctx, int requestCode, int dayOfWeek, final LocalNotification localNotification) {
		// dayOfWeek is not range-checked here; whatever int is passed is stored as the repeat
		// time. Year, month and day are not set.
		LocalNotificationEntity entity = new LocalNotificationEntity();
		entity.setRepeat(true);
		entity.setRepeatTime(dayOfWeek);
		entity.setRequestCode(requestCode);
		entity.setDelay(0);
		entity.setHour(localNotification.getHour());
		entity.setMinute(localNotification.getMinute());
		entity.setTitle(localNotification.getTitle());
		entity.setText(localNotification.getText());
		entity.setIconResourceId(localNotification.getIconResourceId());
		return commit(ctx, entity);
	}

	public static boolean setRepeatingEveryDay(Context ctx, int requestCode, final LocalNotification localNotification) {
		// Same as the weekly form, but with EVERY_DAY as the repeat time and no start date.
		LocalNotificationEntity entity = new LocalNotificationEntity();
		entity.setRepeat(true);
		entity.setRepeatTime(EVERY_DAY);
		entity.setRequestCode(requestCode);
		entity.setDelay(0);
		entity.setHour(localNotification.getHour());
		entity.setMinute(localNotification.getMinute());
		entity.setTitle(localNotification.getTitle());
		entity.setText(localNotification.getText());
		entity.setIconResourceId(localNotification.getIconResourceId());
		return commit(ctx, entity);
	}

	/**
	 * 每天重复并带有延迟, 起始日期优先取数据库中相同RequestCode的记录, 否则取今天
	 */
	public static boolean setRepeatingEveryDay(Context ctx, int requestCode, final LocalNotification localNotification, int repeatTime) {
		int year, month, day;

		// Defaults the start date to today. Calendar.MONTH is zero-based, so March gives 2 + 1 =
		// 3, which keeps month in 1..12 like the stored values.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DATE);

		// The stored date wins only when year, month and day are all nonzero; a zero in any of
		// them falls back to today. Repeated calls with the same request code therefore keep the
		// first start date, even though commit overwrites the record.
		LocalNotificationEntity item = DBFetcher.getInstance(ctx).getNotificationByRequestCode(requestCode);
		// 如果数据库里有相同的RequestCode,以数据库为准
		if(item != null){
			if(item.getYear() != 0 && item.getMonth() != 0 && item.getDay() != 0){
				year = item.getYear();
				month = item.getMonth();
				day = item.getDay();
			}
		}

		LocalNotificationEntity entity = new LocalNotificationEntity();
		entity.setRepeat(true);
		entity.setRepeatTime(EVERY_DAY);
		entity.setRequestCode(requestCode);
		// The repeatTime argument becomes the delay, while the entity's repeat time stays
		// EVERY_DAY.
		entity.setDelay(repeatTime);
		entity.setHour(localNotification.getHour());
		entity.setMinute(localNotification.getMinute());
		entity.setTitle(localNotification.getTitle());
		entity.setText(localNotification.getText());
		entity.setIconResourceId(localNotification.getIconResourceId());
		entity.setYear(year);
		entity.setMonth(month);
		entity.setDay(day);

		return commit(ctx, entity);
	}

	public static boolean setOnce(Context ctx, int requestCode, final LocalNotification localNotification) {
		// Repeat is false, but the repeat time is still set to EVERY_DAY.
		LocalNotificationEntity entity = new LocalNotificationEntity();
		entity.setRepeat(false);
		entity.setRepeatTime(EVERY_DAY);
		entity.setRequestCode(requestCode);
		entity.setDelay(0);
		entity.setHour(localNotification.getHour());
		entity.setMinute(localNotification.getMinute());
		entity.setTitle(localNotification.getTitle());
		entity.setText(localNotification.getText());
		entity.setIconResourceId(localNotification.getIconResourceId());
		return commit(ctx, entity);
	}

	public static int removeAllNotification(Context ctx) {
		// Goes straight to LCMAlarmManager without touching DBFetcher here; the count or flag it
		// reports is returned unchanged.
		LCMAlarmManager shareLCMAlarmManager = new LCMAlarmManager(ctx);
		return shareLCMAlarmManager.removeAllNotification();
	}

	public static boolean removeLocalNotification(Context ctx, int requestCode) {
		LCMAlarmManager shareLCMAlarmManager = new LCMAlarmManager(ctx);
		return shareLCMAlarmManager.cancelLocalNotification(requestCode);
	}

	private static boolean commit(Context context, LocalNotificationEntity entity){
		boolean result = false;
		// Logging is initialised with the context before any check can log.
		LNLog.init(context);

		// Checks run in order: title, then text, then time. The first failure logs and returns
		// false before anything is stored or scheduled.
		if(entity.getTitle() == null || entity.getTitle().equals("")){
			LNLog.e(TAG, "通知的标题没有设置");
			return result;
		}

		if(entity.getText() == null || entity.getText().equals("")){
			LNLog.e(TAG, "通知的内容没有设置");
			return result;
		}

		// Only negative values are rejected; for example, hour 25 or minute 90 passes.
		if (entity.getHour() < 0 || entity.getMinute() < 0) {
			LNLog.e(TAG, "开始时间设置错误");
			return result;
		}

		// The record is stored before the alarm is set. The boolean from saveNotificationEntity is
		// not used, so the returned true reflects validation only.
		DBFetcher.getInstance(context).saveNotificationEntity(entity);

		LCMAlarmManager shareLCMAlarmManager = new LCMAlarmManager(context);
		shareLCMAlarmManager.setLocalNotification(entity);

		return true;
	}
}
