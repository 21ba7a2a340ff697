/*
 * Holds one process-wide instance over LNDBHelper and adds request-code-keyed operations with
 * logging. A save first deletes any row with the same request code, so each code maps to one
 * record. Deletes report success only when at least one row was removed.
 */
package com.sydelix.lcm.localnotification.db;

import android.content.Context;

import com.sydelix.lcm.localnotification.LNLog;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

import java.util.List;

public class DBFetcher {
	private static final String TAG = DBFetcher.class.getSimpleName();

	LNDBHelper dbHelper;
	Context mContext;
	/**
	 * Created on the first getInstance call using that call's Context; later calls return the same
	 * instance and ignore their argument.
	 */
	public static DBFetcher mInstance;

	private DBFetcher(Context ctx) {
		dbHelper = new LNDBHelper(ctx);
		mContext = ctx;
	}

	public static DBFetcher getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new DBFetcher(ctx);
		}

		return mInstance;
	}

	public boolean delAll() {
		boolean result = false;

		int count = 0;
		// Collects every stored request code and deletes them in one IN query. An empty table
		// yields an empty array, 0 rows deleted and false.
		List<LocalNotificationEntity> datas = dbHelper.selectAll();
		int[] requestCodes = new int[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			requestCodes[i] = datas.get(i).getRequestCode();
		}
		count = dbHelper.delete(requestCodes);

		if (count > 0) {
			result = true;
			LNLog.i(TAG, "delAll success. " + count + " raws deleted.");
		} else {
			result = false;
			LNLog.i(TAG, "delAll failed. " + count + " raws deleted.");
		}

		return result;
	}

	public boolean delNotification(LocalNotificationEntity entity) {
		boolean result = false;

		int count = 0;
		// Deletes by request code only, so every row with that code goes, whatever the entity's
		// other fields are.
		count = dbHelper.delete(entity.getRequestCode());

		if (count > 0) {
			result = true;
			LNLog.i(TAG, "delNotification success. " + count + " raw deleted.");
		} else {
			result = false;
			LNLog.i(TAG, "delNotification failed. " + count + " raw deleted.");
		}

		return result;
	}

	public List<LocalNotificationEntity> getAllNotifications() {

		List<LocalNotificationEntity> lnes = dbHelper.selectAll();

		LNLog.i(TAG, "getAllNotifications success. Size : " + lnes.size());
		return lnes;
	}

	public LocalNotificationEntity getNotificationByRequestCode(int requestCode) {
		LocalNotificationEntity lne = dbHelper.selectByRequestCode(requestCode);

		LNLog.i(TAG, "getNotificationByRequestCode success");
		return lne;
	}

	public boolean saveNotificationEntity(LocalNotificationEntity entity) {
		boolean success = false;

		// 相同的RequestCode的覆盖
		LocalNotificationEntity lne = getNotificationByRequestCode(entity.getRequestCode());
		if(lne != null){
			delNotification(lne);
		}

		if (dbHelper.insert(entity) > 0) {
			success = true;
			LNLog.i(TAG, "save local notification success");
		} else {
			LNLog.e(TAG, "save local notification failed");
		}

		return success;
	}
}
