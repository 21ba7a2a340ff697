/*
 * Posts and updates download-progress notifications keyed by an integer id, each built from a
 * custom layout whose resource ids SPResource looks up by name. getIntance hands out one shared
 * helper. showNotification posts a notification for an id and records it in the map. updateProcess
 * looks that entry up, writes the percent text and progress bar, and posts it again. cancel
 * removes the id from both the system and the map, so updateProcess does nothing for an id that
 * was never shown or was cancelled.
 */
package com.sydelix.lcm.sdk.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {
	private static final String TAG = NotificationHelper.class.getSimpleName();
	public static int NOTIFICATION_ID = 1;
	
    private static final String LAYOUT_NAME = "lcm_update_notificationbar_ui";
	
	private static NotificationHelper instance;
	
	private Context mContext;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private RemoteViews remoteViews;
	/**
	 * Maps each shown id to its posted Notification; only showNotification adds entries and only
	 * cancel removes them.
	 */
	private Map<Integer, Notification> map = null;
	
	private SPResource R;
	
	private NotificationHelper(Context context){
		this.mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);   
		map = new HashMap<Integer, Notification>();
		R = SPResource.getInstance(mContext);
	}
	
	/**
	 * The first caller's context is kept for the singleton's lifetime; contexts passed later are
	 * ignored.
	 */
	public static NotificationHelper getIntance(Context context){
		if(instance == null)
			instance = new NotificationHelper(context);
		return instance;
	}
	
	public void cancel(int id){
		if(mNotificationManager != null){
			mNotificationManager.cancel(id);
			map.remove(id);
		}
	}
	
	/**
	 * Does nothing if this id is already shown. Each new id replaces mNotification and
	 * remoteViews; updateProcess writes to the views of the notification with its own id.
	 */
	public void showNotification(int id){
		if(!map.containsKey(id)){
			mNotification = new Notification();
			mNotification.tickerText = Utils.getApplicationName(mContext);
			mNotification.when = System.currentTimeMillis();   
			mNotification.icon = mContext.getApplicationInfo().icon; 
			Intent starter = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent, which opens the app's launch activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
					starter, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pendingIntent;
			
			remoteViews = new RemoteViews(mContext.getPackageName(), R.getLayoutForId(LAYOUT_NAME));
			remoteViews.setImageViewResource(R.getId("lcm_update_img"), mContext.getApplicationInfo().icon);// 图像
			mNotification.contentView = remoteViews;
			
			mNotificationManager.notify(id, mNotification);
			map.put(id, mNotification);
		}
	}

	public void updateProcess(int id, int currentProcess, int total) {
		LCMLog.d(TAG, "updateProcess. notificationId="+id+", downloaded="+currentProcess+", total="+total);
		Notification notification = map.get(id);
		if(notification != null){
			// The float math keeps the fraction, so 512 of 2048 gives 25.0 and shows "25%". A
			// total of 0 gives infinity or NaN, which the int cast turns into Integer.MAX_VALUE or
			// 0.
			float percent = ((float)currentProcess*100)/total;
			String percentText = String.valueOf((int)percent);// 进度比:百分之
			
			notification.contentView.setTextViewText(R.getId("lcm_update_percent"), percentText+"%");// 在textViews上显示
			
			notification.contentView.setProgressBar(R.getId("lcm_update_pb"), total,
					currentProcess, false);
			// Notifying again with the same id replaces the shown notification instead of adding
			// one.
			mNotificationManager.notify(id, notification);
		}

	}

}
