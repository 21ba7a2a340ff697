/*
 * Stores one row per push notification in a local SQLite table, holding the notification id,
 * message text, extras string and insertion time in milliseconds. The table is created in onOpen
 * instead of onCreate, so it exists every time the database is opened, including right after
 * onUpgrade drops it. insert is the only write path: it returns the generated row ID and closes
 * the database afterwards, so the next call reopens it.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GCMDBHelper extends SQLiteOpenHelper {

    public static final String TAG = GCMDBHelper.class.getSimpleName();

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LCM_DB" + ".db";

    private static final String TABLE_NAME = "TB_NOTIFICATION";
    private static final String ID = "ID";
    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String MESSAGE = "MESSAGE";
    private static final String EXTRAS = "EXTRAS";
    private static final String TIME = "TIME";

    public GCMDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        PMPLog.d(TAG, "Create GCMDBHelper instance: [Name:" + DATABASE_NAME + ", Version:" + DATABASE_VERSION + "]");
    }

    /**
     * The notificationId must be positive, or an IllegalArgumentException is thrown before
     * anything is written. The getWritableDatabase calls return the same cached open database, and
     * last_insert_rowid() has to run on that connection to see this insert. For example, with rows
     * 1 to 4 already present, the new row gets ID 5 and 5 is returned.
     */
    public int insert(final int notificationId, final String message, final String extras) {
        if (notificationId <= 0) {
            throw new IllegalArgumentException("notificationId invalid");
        }

        long time = System.currentTimeMillis();

        PMPLog.d(TAG, "insert record.");
        PMPLog.d(TAG, NOTIFICATION_ID + ": " + notificationId);
        PMPLog.d(TAG, MESSAGE + ": " + message);
        PMPLog.d(TAG, EXTRAS + ": " + extras);
        PMPLog.d(TAG, TIME + ": " + time);

        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTIFICATION_ID, notificationId);
        contentValues.put(MESSAGE, message);
        contentValues.put(EXTRAS, extras);
        contentValues.put(TIME, time);

        this.getWritableDatabase().insert(TABLE_NAME, "", contentValues);

        Cursor cursor = this.getWritableDatabase().rawQuery("SELECT last_insert_rowid() FROM " + TABLE_NAME, null );
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();

        // Because the database is closed here, the next insert reopens it, which runs onOpen and
        // its CREATE TABLE IF NOT EXISTS again.
        this.getWritableDatabase().close();

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PMPLog.d(TAG, "onCreate");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        PMPLog.d(TAG, "onOpen");

        // IF NOT EXISTS keeps this harmless on every open, and AUTOINCREMENT stops IDs from being
        // reused after rows are deleted.
        final String createTableSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                ID + " integer PRIMARY KEY AUTOINCREMENT," +
                NOTIFICATION_ID + " integer," +
                MESSAGE + " text," +
                EXTRAS + " text," +
                TIME + " integer" + ");";

        PMPLog.d(TAG, createTableSQL);
        db.execSQL(createTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PMPLog.w(TAG, "DATABASE needs upgrade. oldVersion:" + oldVersion + ", newVersion:" + newVersion);

        /** TODO: These codes will clear data when upgrading, you can use ALTER or RENAME statement to avoid data loss. **/
        PMPLog.d(TAG, "DROP TABLE IF EXISTS: [TABLE_NAME:" + TABLE_NAME + "]");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // onCreate only logs; the dropped table is rebuilt by onOpen, which SQLiteOpenHelper calls
        // after onUpgrade.
        onCreate(db);
    }
}
