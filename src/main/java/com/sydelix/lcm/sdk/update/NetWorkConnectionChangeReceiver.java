/*
 * Listens for connectivity broadcasts and, when the active network is a connected Wi-Fi or mobile
 * network, passes its type to one static OnGetNetworkState callback. LCMUpdater installs that
 * callback to restart DownloadService and clears it once a complete file is found, so broadcasts
 * are ignored while it is null. Each set call replaces the previous callback.
 */
package com.sydelix.lcm.sdk.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sydelix.lcm.sdk.LCMLog;

public class NetWorkConnectionChangeReceiver extends BroadcastReceiver {
	
	public static final String TAG = NetWorkConnectionChangeReceiver.class.getSimpleName();
	private static OnGetNetworkState mOnGetNetworkState;
	
	public static OnGetNetworkState getOnGetNetworkState() {
		return mOnGetNetworkState;
	}

	public static void setOnGetNetworkState(OnGetNetworkState onGetNetworkState) {
		NetWorkConnectionChangeReceiver.mOnGetNetworkState = onGetNetworkState;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LCMLog.d(TAG, "NetWorkConnectionChangeReceiver, onReceive.");
		String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	LCMLog.d(TAG, "NetWork has changed.");
        	ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Null info means no active network; connected networks of any other type are ignored.
            if(info!= null && info.isConnected()){
            	if (info.getType() == ConnectivityManager.TYPE_WIFI
            			|| info.getType() == ConnectivityManager.TYPE_MOBILE) {
            		LCMLog.d(TAG, "Run DownLoad Service." + mOnGetNetworkState);
            		if (mOnGetNetworkState != null) {
            			mOnGetNetworkState.onGetState(info.getType());
                     }
            	}
            }
        }
	}
}
