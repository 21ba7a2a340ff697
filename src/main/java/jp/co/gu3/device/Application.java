/*
 * Static device helpers that reach the current activity through Ggx for package details,
 * screen-sleep control, launching URLs and mail, and clipboard access. Window and clipboard work
 * is moved onto the UI thread. setAutoSleep posts its work and returns at once, while the
 * clipboard calls go through Ggx.runOnUiThreadAndJoin. The intent helpers start activities
 * directly from the caller's thread.
 */
package jp.co.gu3.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.WindowManager;

import java.util.UUID;

import jp.co.gu3.Ggx;

public class Application {
	/** ユーザエージェント文字列 */
	public static String[] userAgent = {null};
	
	/**
	 * 現在のActivity取得
	 * @return 現在のActivity
	 */
	public static Activity getCurrentActivity() {
		return Ggx.getCurrentActivity();
	}
	
	/**
	 * パッケージID取得
	 * @return パッケージID
	 */
	public static String getPackageName() {
		return getCurrentActivity().getPackageName();
	}
	
	/**
	 * パッケージ情報取得
	 * @return パッケージ情報(取得できない場合はnull)
	 */
	public static PackageInfo getPackageInfo() {
		PackageInfo pak = null;
		try {
			pak = getCurrentActivity().getPackageManager().getPackageInfo(
				getCurrentActivity().getPackageName() , 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Returns null when the package manager cannot find this app's own package name.
			pak = null;
		}
		return pak;
	}
	
	/**
	 * アプリのバージョン名取得
	 * @return アプリのバージョン名
	 */
	public static String getVersionName(){
		return getPackageInfo().versionName;
	}
	
	/**
	 * UUID生成
	 * @return UUID文字列
	 */
	public static String createUUID() {
		// A random version-4 UUID in the standard 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}
	
	public static void setAutoSleep(final boolean flag) {
		final Activity currentActivity = Application.getCurrentActivity();
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// true clears FLAG_KEEP_SCREEN_ON so the screen may sleep again; false sets it so
				// the screen stays on while this window is visible.
				if (flag) {
					// スリープを有効にする
					currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					// スリープを無効にする
					currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	/**
	 * URLを開く
	 * @param url 開きたいリンクURL
	 * @return 成否
	 */
	public static boolean openUrl(String url) throws InterruptedException {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		boolean ret = false;
		try {
			// Only ActivityNotFoundException turns into false, when no installed app can view the
			// URI; any other exception from startActivity reaches the caller.
			getCurrentActivity().startActivity(intent);
			ret = true;
		} catch (ActivityNotFoundException e) {
			ret = false;
		}
		return ret;
	}
	
	public static boolean openMarket(String packageId) throws InterruptedException {
		return openUrl("market://details?id=" + packageId);
	}
	
	/**
	 * メーラー起動
	 * @param to 宛先
	 * @param subject 件名
	 * @param text 本文
	 * @return 成否
	 */
	public static boolean launchMailer(String to, String subject, String text)  throws InterruptedException {
		// Unlike openUrl, no exception is caught here, so a missing mail app surfaces as
		// ActivityNotFoundException rather than a false result.
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        getCurrentActivity().startActivity(intent);
		return true;
	}
	
	public static void setClipboard(final String text) throws InterruptedException {
		final Activity activity = getCurrentActivity();
		Ggx.runOnUiThreadAndJoin(new Runnable() {
			@Override
			public void run() {
				((ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(text);
			}
		});
	}
	
	public static String getClipboard() throws InterruptedException {
		// A one-element array lets the Runnable hand back its result, since a captured local must
		// be effectively final.
		final String[] text = {null};
		final Activity activity = getCurrentActivity();
		Ggx.runOnUiThreadAndJoin(new Runnable() {
			@Override
			public void run() {
				CharSequence tmp = ((ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE)).getText();
				// An empty clipboard leaves text[0] null, so the caller receives null rather than
				// an empty string.
				if (tmp != null) {
					text[0] = tmp.toString();
				}
			}
		});
		return text[0];
	}
}
