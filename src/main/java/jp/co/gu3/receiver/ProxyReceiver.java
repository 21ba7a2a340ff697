/*
 * Fans one broadcast out to other receivers: each meta-data key on this receiver's manifest entry
 * is taken as a class name, then instantiated and given the same context and intent. Failures are
 * logged, and a failing class does not stop the rest.
 */
package jp.co.gu3.receiver;

import java.util.Set;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 配布する際はandroidManifestに下記のように追加してください。
 * 〔AndroidManifest.xml〕
 * <meta-data android:name="『実装するクラス名（パッケージまでのフル文字列）』" android:value="" />
 */
public class ProxyReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ComponentName cn = new ComponentName(context, getClass());  
			// GET_META_DATA is required for info.metaData to be filled; with no meta-data entries
			// it is null, which ends in the NullPointerException catch below.
			ActivityInfo info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);  
			Set<String> implementSet = info.metaData.keySet();
			for(String className : implementSet) {
				try {
					Class<?> clazz = Class.forName(className);  
					// The class needs an accessible no-argument constructor and must extend
					// BroadcastReceiver, or newInstance or the cast throws into the per-class
					// catch.
					BroadcastReceiver receiver = (BroadcastReceiver)clazz.newInstance();  
					receiver.onReceive(context, intent);  
				} catch (Exception e) {
					exceptionLogging(e);
				} 
			}
		} catch (NullPointerException e) {
			exceptionLogging(e);
		} catch (PackageManager.NameNotFoundException e) {
			exceptionLogging(e);
		} catch (Exception e) {
			exceptionLogging(e);
		}
	}
	
	/**
	 * Logs the message ("null" when absent, via String.valueOf) and the stack trace as one
	 * newline-joined string, both under the ProxyReceiver tag; subclasses may override it.
	 */
	protected void exceptionLogging(Exception e) {
		String stackTraceText = "";
		
		StackTraceElement[] stackTrace = e.getStackTrace();
		final int stackTraceLen = stackTrace.length;
		for (int i = 0; i < stackTraceLen; i++) {
			stackTraceText += stackTrace[i].toString() + "\n";
		}
		Log.e("ProxyReceiver", String.valueOf(e.getMessage()));
		Log.e("ProxyReceiver", stackTraceText);
	}
}
