/*
 * Receives the local broadcasts sent by the GCM services and forwards each one to the
 * PushMessageListener given at construction. Each action maps to one listener callback, whose
 * arguments are read from intent extras under the EXTRA_KEY_ names. Token refresh is the
 * exception: it fetches a fresh token itself on a background thread. Broadcasts are ignored when
 * the action is empty or no listener was given.
 */
package com.sydelix.lcm.pushmessageprovider.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.concurrent.Executors;

public class LCMGcmListenerReceiver extends BroadcastReceiver {

	private static final String TAG = LCMGcmListenerReceiver.class.getSimpleName();

	public static final String GCM_ACTION_TOKEN_REFRESH = "lcm.gcm.action.token_refresh";
	public static final String GCM_ACTION_DELETED_MESSAGE = "lcm.gcm.action.deleted_message";
	public static final String GCM_ACTION_SENT_ERROR = "lcm.gcm.action.sent_error";
	public static final String GCM_ACTION_MESSAGE_SENT = "lcm.gcm.action.message_sent";
	public static final String GCM_ACTION_MESSAGE_RECEIVED = "lcm.gcm.action.message_received";

	public static final String EXTRA_KEY_DEVICE_TOKEN = "extra_device_token"; /* [RemoteToken]String */
	public static final String EXTRA_KEY_FROM = "extra_from"; /* [From]String */
	public static final String EXTRA_KEY_EXTRAS = "extra_extras"; /* [Extras]String */
	public static final String EXTRA_KEY_MESSAGE = "extra_message"; /* [Message]String */
	public static final String EXTRA_KEY_MSGID = "extra_msgId"; /* [MsgId]String */
	public static final String EXTRA_KEY_ERROR = "extra_error"; /* [Error]String */

	/**
	 * Passed to InstanceID.getToken as the entity the token is issued for.
	 */
	private String projectNumber;
	private PushMessageListener listener;

	/**
	 * These fields hold only the values of the most recent broadcast, and each case reads them
	 * again before using them.
	 */
	private String deviceToken;
	private String from;
	private String extra;
	private String message;
	private String msgId;
	private String error;

	public LCMGcmListenerReceiver(String projectNumber, PushMessageListener global_listener) {
		this.listener = global_listener;
		this.projectNumber = projectNumber;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PMPLog.i(TAG, "action:" + action);

		if (!TextUtils.isEmpty(action) && listener != null) {
			switch (action) {
				case GCM_ACTION_TOKEN_REFRESH:
					deviceToken = intent.getStringExtra(EXTRA_KEY_DEVICE_TOKEN);
					// InstanceID.getToken blocks on network I/O, and LocalBroadcastManager
					// delivers onReceive on the main thread, so the lookup runs on a new thread
					// pool. The listener gets the token returned by getToken, not the intent
					// extra. If getToken throws IOException, the listener is not called.
					Executors.newCachedThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							InstanceID instanceID = InstanceID.getInstance(context);
							try {
								String token = instanceID.getToken(projectNumber, "GCM", null);
								listener.onDeviceTokenRefresh(token);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case GCM_ACTION_DELETED_MESSAGE:
					listener.onDeletedMessages();
					break;
				case GCM_ACTION_MESSAGE_SENT:
					// The service puts the message id under this key; a missing extra reads as
					// null and is passed on unchanged.
					msgId = intent.getStringExtra(EXTRA_KEY_MSGID);
					listener.onMessageSent(msgId);
					break;
				case GCM_ACTION_MESSAGE_RECEIVED:
					from = intent.getStringExtra(EXTRA_KEY_FROM);
					extra = intent.getStringExtra(EXTRA_KEY_EXTRAS);
					message = intent.getStringExtra(EXTRA_KEY_MESSAGE);
					listener.onMessageReceived(from, message, extra);
					break;
				case GCM_ACTION_SENT_ERROR:
					msgId = intent.getStringExtra(EXTRA_KEY_MSGID);
					error = intent.getStringExtra(EXTRA_KEY_ERROR);
					listener.onSendError(msgId, error);
					break;
				default:
					break;
			}
		}
	}
}
