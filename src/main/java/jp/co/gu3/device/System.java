/*
 * Read-only queries about the device and runtime: user agent, HTTP proxy, build fields, OS level,
 * time zone, locale, storage and memory. The class name hides java.lang.System, so JVM properties
 * are read through the fully qualified name. Only the user agent is cached. It is built once by
 * creating a WebView on the UI thread and reused after that. The other values are read fresh on
 * each call.
 */
package jp.co.gu3.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;
import java.util.TimeZone;

import jp.co.gu3.Ggx;

/**
 * システムAPI
 */
public class System {
	
	/**
	 * A one-element array, so the UI-thread Runnable can store the result and later calls can
	 * reuse it.
	 */
	private static String[] userAgent = {null};
	
	/**
	 * ユーザーエージェント取得
	 * @return UA文字列
	 */
	public static String getUserAgent() throws InterruptedException{
		// Only the first call pays for building a WebView; later calls return the stored string
		// without touching the UI thread.
		if(userAgent[0]==null){
			final Activity activity = Ggx.getCurrentActivity();
			Ggx.runOnUiThreadAndJoin(new Runnable() {
				@Override
				public void run() {
					WebView view = new WebView(activity);
					WebSettings settings = view.getSettings();
					userAgent[0] = settings.getUserAgentString();
				}
			});
		}
		return userAgent[0];
	}
	
	/**
	 * プロキシURL取得
	 * @return プロキシURL(取得できない場合はnull)
	 */
	public static String getSystemProxyURL(){
		String port = java.lang.System.getProperty("http.proxyPort");
		String host = java.lang.System.getProperty("http.proxyHost");
		if(port != null && host != null){
			return host + ":" + port;
		}else{
			return null;
		}
	}
	
	/**
	 * CPU種類取得
	 * @return CPU種類名
	 */
	public static String getCPUArch(){
		return Build.CPU_ABI;
	}
	
	/**
	 * ブランド名取得
	 * @return ブランド名
	 */
	public static String getBrandName() {
		return Build.BRAND;
	}
	
	/**
	 * 端末のモデル名取得
	 * @return 端末のモデル名
	 */
	public static String getDeviceModel(){
		return Build.MODEL;
	}
	
	/**
	 * OSのバージョン取得
	 * @return OSのバージョン
	 */
	public static float getOSVersion(){
		// The API level is widened to float, so level 21 is returned as 21.0.
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * タイムゾーン取得
	 * @return タイムゾーン
	 */
	public static String getTimeZone(){
		return TimeZone.getDefault().getID();
	}
	
	/**
	 * 言語ロケール取得
	 * @return 言語ロケール
	 */
	public static String getLanguageLocale(){
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		// Builds language.language_country; for example, language "ja" and country "JP" give
		// "ja.ja_JP".
		return language+"."+language+"_"+country;
	}
	
	/**
	 * 総ストレージ容量取得
	 * @return 総ストレージ容量
	 */
	public static long getTotalStorageBytes() {
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blocks = statfs.getBlockCount();
		long blockSize = statfs.getBlockSize();
		// Both factors are long, so the product is computed in 64 bits; for example, 1000 blocks
		// of 4096 bytes give 4,096,000.
		return blocks * blockSize;
	}

	/**
	 * 空きストレージ容量取得
	 * @return 空きストレージ容量
	 */
	public static long getAvailableStorageBytes() {
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Counts only the blocks available to the app, which can be fewer than the free blocks on
		// the filesystem.
		long blocks = statfs.getAvailableBlocks();
		long blockSize = statfs.getBlockSize();
		return blocks * blockSize;
	}
	
	/**
	 * 使用可能メモリサイズ取得
	 * @return メモリサイズ
	 */
	public static long getAvailableMemoryBytes(){
		MemoryInfo memInfo = new MemoryInfo();
		ActivityManager am = (ActivityManager)Ggx.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		return memInfo.availMem;
	}
	
	/**
	 * メモリ警戒値取得
	 * @return メモリ警戒値
	 */
	public static long getThresholdMemoryBytes(){
		MemoryInfo memInfo = new MemoryInfo();
		ActivityManager am = (ActivityManager)Ggx.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		// threshold is the available-memory level at which the system reports low memory, for
		// comparison with getAvailableMemoryBytes.
		return memInfo.threshold;
	}
}
