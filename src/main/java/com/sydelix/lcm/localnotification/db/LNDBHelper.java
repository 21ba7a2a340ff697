/*
 * Stores notification records in one SQLite table, with one column per entity field plus an
 * autoincrement ID. The table is created in onOpen with IF NOT EXISTS, so it is there whenever the
 * database opens; onCreate only logs. insert writes a row and returns its rowid. Both select
 * methods map columns by fixed index back into LocalNotificationEntity objects. delete builds an
 * IN clause of placeholders. insert and both selects close the database afterwards, so the next
 * access reopens it and runs onOpen again.
 */
package com.sydelix.lcm.localnotification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydelix.lcm.localnotification.LNLog;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

import java.util.ArrayList;
import java.util.List;

public class LNDBHelper extends SQLiteOpenHelper {
	public static final String TAG = LNDBHelper.class.getSimpleName();

	// Database Info
	private static final String DATABASE_NAME = "LCM_DB.db";
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Table Name
	private static final String TABLE_NAME = "TB_LOCAL_NOTIFICATION";

	// Table column name.
	private static final String ID = "ID";
	private static final String TITLE = "TITLE";
	private static final String TEXT = "TEXT";
	private static final String HOUR = "HOUR";
	private static final String MINUTE = "MINUTE";
	private static final String ICON_RESOURCE_ID = "ICON_RESOURCE_ID";
	private static final String REPEAT = "REPEAT";
	private static final String REQUEST_CODE = "REQUEST_CODE";
	private static final String REPEAT_TIME = "REPEAT_TIME";
	private static final String DELAY = "DELAY";
	private static final String YEAR = "YEAR";
	private static final String MONTH = "MONTH";
	private static final String DAY = "DAY";

	public LNDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		LNLog.d(TAG, "Create LNDBHelper instance: [Name:" + DATABASE_NAME
				+ ", Version:" + DATABASE_VERSION + "]");
	}

	/**
	 * delete LocalNotification from database.
	 * 
	 * @param requestCodes
	 *            requestCodes need to delete.
	 * @return effected rows.
	 */
	public int delete(int... requestCodes) {
		// Builds one placeholder per code: codes {3, 7} give "REQUEST_CODE in ( ?,?," and then the
		// trailing comma is cut and ")" appended, giving "REQUEST_CODE in ( ?,?)". With no codes
		// the cut character is the space, giving "REQUEST_CODE in ()", which matches nothing. The
		// codes are bound as string arguments rather than concatenated into the SQL.
		SQLiteDatabase database = getWritableDatabase();
		String whereClause = "REQUEST_CODE in ( ";
		String[] whereArgs = new String[requestCodes.length];
		for (int i = 0; i < requestCodes.length; i++) {
			whereClause += "?,";
			whereArgs[i] = Integer.toString(requestCodes[i]);

			LNLog.d(TAG, "delete records. " + REQUEST_CODE + "= "
					+ requestCodes[i]);
		}
		whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";

		int rows = database.delete(TABLE_NAME, whereClause, whereArgs);
		LNLog.d(TAG, rows + " rows deleted.");

		return rows;
	}

	/**
	 * insert LocalNotification to database.
	 * 
	 * @param value
	 *            LocalNotificationEntity to insert.
	 * @return id of the last inserted row. if it is greater than 0 , insert success;
	 */
	public int insert(LocalNotificationEntity value) {
		// Only null is rejected; field values are written as they are.
		if (value == null) {
			throw new IllegalArgumentException("entity can not be null");
		}
		LNLog.d(TAG, "insert LocalNotificationEntity. " + value);
		ContentValues values = new ContentValues();
		values.put(TITLE, value.getTitle());
		values.put(TEXT, value.getText());
		values.put(HOUR, value.getHour());
		values.put(MINUTE, value.getMinute());
		values.put(ICON_RESOURCE_ID, value.getIconResourceId());
		// The boolean is stored as 1/0, and the selects read it back as an int.
		values.put(REPEAT, value.getRepeat() ? 1 : 0);
		values.put(REQUEST_CODE, value.getRequestCode());
		values.put(REPEAT_TIME, value.getRepeatTime());
		values.put(DELAY, value.getDelay());
		values.put(YEAR, value.getYear());
		values.put(MONTH, value.getMonth());
		values.put(DAY, value.getDay());

		// The insert's own return value is ignored; the rowid is read with last_insert_rowid
		// instead. That value is per connection, so it must be queried before the close below. The
		// query returns one row per table row, all carrying the same value, so only the first is
		// read.
		getWritableDatabase().insert(TABLE_NAME, "", values);
		Cursor cursor = getWritableDatabase().rawQuery(
				"SELECT last_insert_rowid() FROM " + TABLE_NAME, null);
		cursor.moveToFirst();
		int lastId = cursor.getInt(0);
		cursor.close();
		// Closing here means the next getWritableDatabase reopens the file and reruns onOpen.
		getWritableDatabase().close();
		return lastId;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LNLog.d(TAG, "onCreate");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		LNLog.d(TAG, "onOpen");

		// REQUEST_CODE has no unique constraint; one row per code is kept only by DBFetcher
		// deleting before it inserts. Because of IF NOT EXISTS, a column added here reaches
		// existing installs only if DATABASE_VERSION is raised so that onUpgrade drops the table.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID
				+ " integer " + "PRIMARY KEY AUTOINCREMENT," + TITLE + " text,"
				+ TEXT + " text," + HOUR + " integer," + MINUTE + " integer,"
				+ ICON_RESOURCE_ID + " integer," + REPEAT + " integer,"
				+ REQUEST_CODE + " integer," + REPEAT_TIME + " integer,"
				+ DELAY + " integer," + YEAR + " integer," + MONTH
				+ " integer," + DAY + " integer" + ");";
		LNLog.d(TAG, sql);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LNLog.w(TAG, "DATABASE needs upgrade. oldVersion:" + oldVersion
				+ ", newVersion:" + newVersion);

		LNLog.d(TAG, "DROP TABLE IF EXISTS: [TABLE_NAME:" + TABLE_NAME + "]");
		// Drops all stored notifications on any version change; the table is rebuilt empty by
		// onOpen.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * select all LocalNotification from database.
	 * 
	 * @return List<LocalNotificationEntity> result.
	 */
	public List<LocalNotificationEntity> selectAll() {

		List<LocalNotificationEntity> notifis = new ArrayList<LocalNotificationEntity>();

		// The order of this array must match the x index constants below and the entity
		// constructor's argument order; adding a column means changing all three.
		String[] columns = new String[] { ID, TITLE, TEXT, HOUR, MINUTE,
				ICON_RESOURCE_ID, REPEAT, REQUEST_CODE, REPEAT_TIME, DELAY, YEAR, MONTH, DAY };

		Cursor cursor = getReadableDatabase().query(TABLE_NAME, columns, null,
				null, null, null, null, null);

		int xId = 0;
		int xTitle = 1;
		int xText = 2;
		int xHour = 3;
		int xMinute = 4;
		int xIconResourceId = 5;
		int xRepeat = 6;
		int xRequestCode = 7;
		int xRepeatTime = 8;
		int xDelay = 9;
		int xYear = 10;
		int xMonth = 11;
		int xDay = 12;

		// An empty table gives an empty list, never null.
		while (cursor.moveToNext()) {
			int id = cursor.getInt(xId);
			String title = cursor.getString(xTitle);
			String text = cursor.getString(xText);
			int hour = cursor.getInt(xHour);
			int minute = cursor.getInt(xMinute);
			int iconResourceId = cursor.getInt(xIconResourceId);
			int repeat = cursor.getInt(xRepeat);
			int requestCode = cursor.getInt(xRequestCode);
			int repeatTime = cursor.getInt(xRepeatTime);
			int delay = cursor.getInt(xDelay);
			int year = cursor.getInt(xYear);
			int month = cursor.getInt(xMonth);
			int day = cursor.getInt(xDay);

			LocalNotificationEntity entity = new LocalNotificationEntity(id,
					title, text, hour, minute, iconResourceId, repeat,
					requestCode, repeatTime, delay, year, month, day);
			notifis.add(entity);
		}

		cursor.close();

		// Closes the shared database opened for the query.
		getReadableDatabase().close();

		LNLog.d(TAG, "============== selectAll START ==============");
		LNLog.d(TAG, "local notification list size:" + notifis.size());
		for (LocalNotificationEntity entity : notifis) {
			LNLog.d(TAG, "LocalNotificationEntity:" + entity);
		}
		LNLog.d(TAG, "============== selectAll END ==============");

		return notifis;
	}

	public LocalNotificationEntity selectByRequestCode(int requestCode) {

		LocalNotificationEntity result = null;

		String[] columns = new String[] { ID, TITLE, TEXT, HOUR, MINUTE,
				ICON_RESOURCE_ID, REPEAT, REQUEST_CODE, REPEAT_TIME, DELAY, YEAR, MONTH, DAY };

		String[] selectionArgs = { Integer.toString(requestCode) };
		Cursor cursor = getReadableDatabase().query(TABLE_NAME, columns,
				REQUEST_CODE + "=?", selectionArgs, null, null, null, null);

		int xId = 0;
		int xTitle = 1;
		int xText = 2;
		int xHour = 3;
		int xMinute = 4;
		int xIconResourceId = 5;
		int xRepeat = 6;
		int xRequestCode = 7;
		int xRepeatTime = 8;
		int xDelay = 9;
		int xYear = 10;
		int xMonth = 11;
		int xDay = 12;

		// If several rows share the code, the last row read wins; if none match, null is returned.
		// The parameter is overwritten with the stored code, which is the same value.
		while (cursor.moveToNext()) {
			int id = cursor.getInt(xId);
			String title = cursor.getString(xTitle);
			String text = cursor.getString(xText);
			int hour = cursor.getInt(xHour);
			int minute = cursor.getInt(xMinute);
			int iconResourceId = cursor.getInt(xIconResourceId);
			int repeat = cursor.getInt(xRepeat);
			requestCode = cursor.getInt(xRequestCode);
			int repeatTime = cursor.getInt(xRepeatTime);
			int delay = cursor.getInt(xDelay);
			int year = cursor.getInt(xYear);
			int month = cursor.getInt(xMonth);
			int day = cursor.getInt(xDay);

			result = new LocalNotificationEntity(id, title, text, hour, minute,
					iconResourceId, repeat, requestCode, repeatTime, delay, year, month, day);
		}

		cursor.close();

		// The close happens before logging, so the log reads only the built entity.
		getReadableDatabase().close();

		LNLog.d(TAG, "selectByRequestCode, requestCode:" + requestCode
				+ "\nresult:" + result);

		return result;
	}
}
