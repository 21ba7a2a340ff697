package com.sydelix.lcm.pushmessageprovider.gcm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sydelix.lcm.pushmessageprovider.gcm.util.GcmProviderUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;

/**
 * Entry point for the host activity. It checks Google Play services, registers one in-process
 * receiver for GCM events, and forwards those events to a PushMessageListener.
 */
public class GCMPushMessageProvider {

	private static final String TAG = GCMPushMessageProvider.class.getSimpleName();
	
	public static final int REQUEST_CODE_ERROR_DIALOG = 1001;
	
	private String region;
	private boolean isRegistered = false;
	private LCMGcmListenerReceiver registerReceiver;

	/**
	 * Static so that getPushMessageListener can reach it; a later initPushNotification replaces it
	 * for every instance.
	 */
	private static PushMessageListener mListener;

	private String projectNumber;
	private boolean sandbox;

	/**
	 * Logging flags are set here, before any other call in this class logs.
	 */
	public GCMPushMessageProvider(Activity context) {
		PMPLog.init(context);
	}

	/**
	 * Check Google Play Service APK, dump error message to log.
	 *
     * @param context
	 * @return
     * 	true if Google Play Service APK is available,
     * 	otherwise false
     */
	private boolean checkGooglePlayService(Activity context) {
		boolean result = true;

		// Only the four recoverable codes show the Play services error dialog, with request code
		// 1001 returned to the activity's onActivityResult. Other failures are only logged.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			PMPLog.d(TAG, "Google Play Service APK is available. resultCode: " + resultCode);
			result = true;
		} else if (resultCode == ConnectionResult.SERVICE_MISSING
				|| resultCode == ConnectionResult.SERVICE_INVALID
				|| resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| resultCode == ConnectionResult.SERVICE_DISABLED) {
			PMPLog.d(TAG, "Google Play Service APK needs to be installed or updated. resultCode: " + resultCode);
			GooglePlayServicesUtil.getErrorDialog(resultCode, context, REQUEST_CODE_ERROR_DIALOG).show();
			result = false;
		} else {
			PMPLog.d(TAG, "Google Play Service APK is unavailable. resultCode: " + resultCode);
			result = false;
		}

		return result;
	}

	public static PushMessageListener getPushMessageListener() {
		PMPLog.d(TAG, "Invoke getPushMessageListener");
		return mListener;
	}

	private void getValuesFromLCMApplication(Activity context) {
		Object lcmApplication = null;
		Class<?> clazz = null;

		Application application = context.getApplication();
		String className = "com.sydelix.lcm.LCMApplication";
		PMPLog.d(TAG, "Get necessary values from LCMApplication. \nclassName: " + className);

		try {
			clazz = Class.forName(className);
			lcmApplication = clazz.cast(application); /* Get a LCMApplication from application. */

			Field[] fields = clazz.getDeclaredFields();
			Field field = null;

			PMPLog.d(TAG, "================= LCMApplication variables START =================");
			for (int i = 0; i < fields.length; i++) {
				field = fields[i];
				field.setAccessible(true);
				PMPLog.d(TAG, "\n" + field.getName() + " : " + field.get(lcmApplication));

				if ("region".equals(field.getName())) {
					PMPLog.d(TAG, "Store region locally success");
					region = (String)field.get(lcmApplication);
				}

				if ("sandbox".equals(field.getName())) {
					PMPLog.d(TAG, "Store sandbox locally success");
					sandbox = (Boolean)field.get(lcmApplication);
				}
			}
			PMPLog.d(TAG, "================= LCMApplication variables END =================");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * unRegister LCM receiver when the caller was destroy or stop.
	 * @param context
     * 	Caller context
     */
	private void unRegisterLCMReceiver(Context context) {
		// These guards make repeated stopWork or onDestroy calls harmless.
		if (isRegistered && registerReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(registerReceiver);
			isRegistered = false;
		}
	}

	/**
	 * Call this API when you want to init GCM push notification service.
	 * It will init Google Cloud Message for you.
	 * eg:Register GCM instance and refresh messages's receiver.
	 *
	 * @param context
	 * 	Must be a activity's context!
	 * @param listener
	 * 	Customer must implement {@link PushMessageListener}
	 */
	public void initPushNotification(Activity context, PushMessageListener listener) {
		PMPLog.d(TAG, "initPushNotification()");

		// Must be set before registerLCMReceiver, because the receiver copies the listener when it
		// is built.
		mListener = listener;

		/* Register GCM messages handler. */
		registerLCMReceiver(context);

		/* Send a refresh token request to trigger onTokenRefresh. */
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(LCMGcmListenerReceiver.GCM_ACTION_TOKEN_REFRESH);
		// This local broadcast makes the receiver fetch a token and report it through
		// onDeviceTokenRefresh, without waiting for Instance ID to refresh on its own.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Please call this API when the caller's onCreate() was called.
	 * 
	 * @param context 
	 * 	Must be a activity context!
	 */
	public void onCreate(Activity context) {
		PMPLog.i(TAG, "onCreate()");

		PMPLog.d(TAG, "Checking for Google Play Service APK.");
		// Must run before initPushNotification, since the receiver copies projectNumber at
		// construction. If getMetadata returns null, toString throws NullPointerException here.
		projectNumber = GcmProviderUtil.getMetadata(context, "googleProjectNumber").toString();
		PMPLog.i(TAG, "projectNumber:" + projectNumber);
		checkGooglePlayService(context);
	}

	/**
	 * Please call this API when the caller's onDestroy() was called.
	 *
	 * @param context
	 * 	Caller context
     */
	public void onDestroy(Activity context) {
		PMPLog.i(TAG, "onDestroy()");

		Intent intent = new Intent(context, LCMInstanceIDListenerService.class);
		// Stops the Instance ID service, then unregisters the receiver.
		context.stopService(intent);

		unRegisterLCMReceiver(context);
	}

	/**
	 * Please call this API when the caller's onResume() was called.
	 *
     * @param context
	 * 	Caller context
     */
	public void onResume(Activity context) {
		PMPLog.i(TAG, "onResume()");
		checkGooglePlayService(context);
	}

	/**
	 * Register GCM messages handler, you can receive message in this receiver.
	 *
	 * @param context
	 * 	Must be a activity's context!
	 */
	public void registerLCMReceiver(Activity context) {
		/* Register only once. */
		if(isRegistered == false) {
			// Built only once. A listener or projectNumber set after this is not seen until the
			// receiver is unregistered and registered again.
			registerReceiver = new LCMGcmListenerReceiver(projectNumber, GCMPushMessageProvider.mListener);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(LCMGcmListenerReceiver.GCM_ACTION_TOKEN_REFRESH);
			intentFilter.addAction(LCMGcmListenerReceiver.GCM_ACTION_DELETED_MESSAGE);
			intentFilter.addAction(LCMGcmListenerReceiver.GCM_ACTION_SENT_ERROR);
			intentFilter.addAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_SENT);
			intentFilter.addAction(LCMGcmListenerReceiver.GCM_ACTION_MESSAGE_RECEIVED);
			// LocalBroadcastManager delivers only broadcasts sent within this process, and
			// delivers them on the main thread.
			LocalBroadcastManager.getInstance(context).registerReceiver(registerReceiver, intentFilter);
			isRegistered = true;
		}
	}

	/**
	 * Call this API when you want to unregister the LCM receiver.
	 *
	 * @param context
	 * 	Caller context
     */
	public void stopWork(Context context) {
		PMPLog.d(TAG, "stopWork()");
		unRegisterLCMReceiver(context);
	}

}
