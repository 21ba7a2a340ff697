/*
 * Stores received notifications in a single SQLite table and lets callers insert, list and delete
 * them. The table is created in onOpen with CREATE TABLE IF NOT EXISTS rather than in onCreate, so
 * it exists after any open, including right after onUpgrade drops it. insert and selectAll close
 * the database when they finish, and the next getWritableDatabase or getReadableDatabase call
 * reopens it and runs onOpen again.
 */
package com.sydelix.lcm.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.push.NotificationBean;

import java.util.ArrayList;
import java.util.List;

public class LCMDBHelper extends SQLiteOpenHelper {
    public static final String TAG = LCMDBHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "LCM_DB.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "TB_NOTIFICATION";
    private static final String ID = "ID";
    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String MESSAGE = "MESSAGE";
    private static final String EXTRAS = "EXTRAS";
    private static final String TIME = "TIME";

    public LCMDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        LCMLog.d(TAG, "Create LCMDBHelper instance: [Name:" + DATABASE_NAME + ", Version:" + DATABASE_VERSION + "]");
    }

    /**
     * Deletes rows by primary key in one statement and returns the number removed. For ids 3 and 7
     * the loop builds "ID in ( ?,?," and the trim gives "ID in ( ?,?)" with the args "3" and "7",
     * so ids are bound as parameters, not pasted into the SQL.
     */
    public int delete(int... ids) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = ID + " in ( ";
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereClause += "?,";
            whereArgs[i] = Integer.toString(ids[i]);
            LCMLog.d(TAG, "delete records. ID = " + ids[i]);
        }
        // Drops the trailing comma left by the loop, then closes the list.
        whereClause = whereClause.substring(0, whereClause.length() - 1) + ")";
        int count = db.delete(TABLE_NAME, whereClause, whereArgs);
        LCMLog.d(TAG, count + " rows deleted.");
        return count;
    }

    public int insert(int notificationId, String message, String extras) {

        // Rejects a non-positive notification id, or an empty message or extras, before touching
        // the database.
        if (notificationId <= 0 || Utils.isEmpty(message) || Utils.isEmpty(extras)) {
            throw new IllegalArgumentException("MessageBean");
        }
        // Wall-clock milliseconds, which selectAll uses to order rows.
        long time = System.currentTimeMillis();

        LCMLog.d(TAG, "insert record.");
        LCMLog.d(TAG, "NOTIFICATION_ID: " + notificationId);
        LCMLog.d(TAG, MESSAGE + ": " + message);
        LCMLog.d(TAG, EXTRAS + ": " + extras);
        LCMLog.d(TAG, TIME + ": " + time);

        ContentValues initialValues = new ContentValues();
        initialValues.put(NOTIFICATION_ID, Integer.valueOf(notificationId));
        initialValues.put(MESSAGE, message);
        initialValues.put(EXTRAS, extras);
        initialValues.put(TIME, Long.valueOf(time));

        getWritableDatabase().insert(TABLE_NAME, "", initialValues);

        // Getting new ID
        Cursor cursor = getWritableDatabase().rawQuery("SELECT last_insert_rowid() FROM " + TABLE_NAME, null);
        cursor.moveToFirst();
        int _lastId = cursor.getInt(0);

        cursor.close();
        // Closing here means the next call reopens the database and runs onOpen again.
        getWritableDatabase().close();
        return _lastId;
    }

    /**
     * Only logs, because the table is created in onOpen.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LCMLog.d(TAG, "onCreate");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LCMLog.d(TAG, "onOpen");
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID
                + " integer PRIMARY KEY AUTOINCREMENT," + NOTIFICATION_ID + " integer," + MESSAGE + " text," + EXTRAS
                + " text," + TIME + " integer" + ");";
        LCMLog.d(TAG, createTableSql);
        db.execSQL(createTableSql);
    }

    /**
     * After the drop, the onCreate call only logs, and the table is recreated when onOpen runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LCMLog.w(TAG, "DATABASE needs upgrade. oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        LCMLog.d(TAG, "DROP TABLE IF EXISTS: [TABLE_NAME:" + TABLE_NAME + "]");
        db.execSQL(sql);
        onCreate(db);
    }

    public List<NotificationBean> selectAll() {
        List<NotificationBean> list = new ArrayList<NotificationBean>();
        String[] columns = new String[]{ID, NOTIFICATION_ID, MESSAGE, EXTRAS, TIME};
        // Returns the oldest rows first by TIME. The order of columns sets the indexes 0 to 4 read
        // below.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, columns, null, null, null, null, TIME + " ASC", null);
        try {
            // Read data from cursor
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int notificationId = cursor.getInt(1);
                String message = cursor.getString(2);
                String extras = cursor.getString(3);
                long time = cursor.getLong(4);
                NotificationBean bean = new NotificationBean(id, notificationId, message, extras, time);
                list.add(bean);
            }
        } finally {
            // The finally closes the cursor even if a read throws.
            cursor.close();
        }

        getReadableDatabase().close();

        LCMLog.d(TAG, "============== selectAll START ==============");
        LCMLog.d(TAG, "notification list size:" + list.size());
        for (NotificationBean bean : list) {
            LCMLog.d(TAG, "NotificationBean:" + bean);
        }
        LCMLog.d(TAG, "============== selectAll END ==============");

        return list;
    }

}
