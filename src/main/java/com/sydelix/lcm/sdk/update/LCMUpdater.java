/*
 * Runs an in-app update to a target version: market and web-link types only redirect, while other
 * types download a file through DownloadService to a per-version path, check its MD5 and open the
 * package installer. When both patchUrl and patchMd5 are set, a .patch file is downloaded instead
 * and applied to the running apk with PatchUtil. The result is checked against fileMd5, and any
 * patch failure falls back to downloadFullApk, which clears the patch fields and runs the flow
 * again. showDefaultUI leads to positiveButtonClickProcess, which calls download; progress returns
 * through a ProcessChangeListener that runs checkMd5 and install once current equals total. The
 * constructor registers a network callback that restarts the download, and download clears it once
 * a complete file is found.
 */
package com.sydelix.lcm.sdk.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.common.NetworkUtils;
import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LCMUpdater {

	/**
	 * Passed to HttpURLConnection.setConnectTimeout, which reads it as milliseconds, so the size
	 * probe waits up to 30 seconds to connect.
	 */
	public static final int CONNECTION_TIMEOUT_SEC = 30000;
	private static final String TAG = LCMUpdater.class.getSimpleName();
	private static final int URL_TYPE_GOOGLE_PLAY = 0; // Redirect to the market
	private static final int URL_TYPE_DOWNLOAD_BACKGROUND = 1; // Download the apk in the background
	private static final int URL_TYPE_WEB_LINK = 2; // Redirect to the browser to download
	/**
	 * Static so getProcessChangeListener can hand out the listener from the latest download call;
	 * each call to download overwrites it.
	 */
	private static ProcessChangeListener mProcessChangeListener;

	private String targetAppVersion;
	private String downloadUrl;
	/**
	 * When true, the dialog gets a negative button, and starting the download dismisses the dialog
	 * and resumes the SDK flow at once while the download goes on.
	 */
	private boolean canSkip;
	private String description;
	/**
	 * Compared against the URL_TYPE constants; types 0 and 2 skip both the download and the MD5
	 * check.
	 */
	private int urlType;
	private String fileMd5;
	private Activity mActivity;
	/**
	 * Starts as the default apk path; after a successful patch it points at the patched apk, and
	 * downloadFullApk sets it back.
	 */
	private String targetFilePath;
	/**
	 * Cached by isTargetFileExist from whichever path the patch mode selects on its first call;
	 * downloadFullApk nulls it so the path is chosen again.
	 */
	private File targetFile;

	private String patchUrl;
	private String patchMd5;
	/**
	 * Set only when the constructor sees patch mode; otherwise it stays null.
	 */
	private String targetPatchPath;

	private ChangeEnvSpUtils pUtils;

	/**
	 * Used only to look up the toast text for a download error.
	 */
	private SPResource R;

	public LCMUpdater(Activity activity, String targetAppVersion,
			String downloadUrl, boolean canSkip, int urlType, String fileMd5,
			String description,String patchUrl,String patchMd5) {
		super();
		
		R = SPResource.getInstance(activity);
		
		this.mActivity = activity;
		this.targetAppVersion = targetAppVersion;
		this.downloadUrl = downloadUrl;
		this.canSkip = canSkip;
		this.urlType = urlType;
		this.fileMd5 = fileMd5;
		this.description = description;
		this.targetFilePath = genDefaultTargetFilePath(mActivity,
				targetAppVersion);
		
		this.patchUrl = patchUrl;
		this.patchMd5 = patchMd5;
		
		// The patch path is derived only when both patch fields are non-empty at construction.
		if(isPatch())
			targetPatchPath = getDefaultPatchPath(mActivity,targetAppVersion);

		pUtils = new ChangeEnvSpUtils(activity);

		// The receiver keeps a single static callback, so this replaces the callback of any
		// earlier LCMUpdater. It fires on each Wi-Fi or mobile connection and picks patch or apk
		// anew each time, so after downloadFullApk it resumes the full apk.
		NetWorkConnectionChangeReceiver
				.setOnGetNetworkState(new OnGetNetworkState() {
					@Override
					public void onGetState(int networkType) {
						LCMLog.d(TAG, "onGetState");
						if (ConnectivityManager.TYPE_WIFI == networkType
								|| ConnectivityManager.TYPE_MOBILE == networkType) {
							String dUrl,
							tPath;
							if(isPatch()){
								dUrl = patchUrl;
								tPath = targetPatchPath;
							}else{
								dUrl = downloadUrl;
								tPath = targetFilePath;
							}
							// A persisted unfinished task for the same URL only has its flag
							// cleared, which keeps its partial file. A task for another URL has
							// its saved file deleted and its URL and path records erased before
							// the new download starts.
							if (pUtils.getUTaskUrl() != null
									&& dUrl.equals(pUtils.getUTaskUrl())) {
								pUtils.setUnfinishedTaskFlag(false);
							} else if (pUtils.getUTaskUrl() != null
									&& pUtils.getUTaskSPath() != null) {
								pUtils.setUnfinishedTaskFlag(false);
								new File(pUtils.getUTaskSPath()).delete();
								pUtils.setUTaskUrl(null);
								pUtils.setUTaskSPath(null);
							}
							
							LCMLog.d(TAG, "Do download");
							Intent startIntent = new Intent(mActivity,
									DownloadService.class);
							startIntent.putExtra(DownloadService.KEY_DOWNLOAD_URL,dUrl);
							startIntent.putExtra(DownloadService.KEY_DOWNLOAD_PATH,tPath);
							mActivity.startService(startIntent);
						}
					}
				});
	}

	private static String genDefaultTargetFilePath(Context context,
			String targetAppVersion) {
		// Example: version "2.1" gives <root>/download/<MD5 hex of package name>_2.1.apk; the
		// .patch and _patched.apk helpers differ only in suffix, so the three files for one
		// version sit side by side.
		return Utils.getAppRootDir(context) + "/download/"
				+ MD5.encode2Hex(Utils.getPackageName(context)) + "_"
				+ targetAppVersion + ".apk";
	}
	
	private static String getDefaultPatchPath(Context context,
			String targetAppVersion) {
		return Utils.getAppRootDir(context) + "/download/"
				+ MD5.encode2Hex(Utils.getPackageName(context)) + "_"
				+ targetAppVersion + ".patch";
	}
	
	private boolean isPatch(){
		// Both fields must be non-empty; downloadFullApk and the post-patch step set both to "" to
		// leave patch mode.
		return !TextUtils.isEmpty(patchMd5) && !TextUtils.isEmpty(patchUrl);
	}
	
	private static String getPatchedApkPath(Context context,
			String targetAppVersion) {
		return Utils.getAppRootDir(context) + "/download/"
				+ MD5.encode2Hex(Utils.getPackageName(context)) + "_"
				+ targetAppVersion + "_patched.apk";
	}

	public interface ProcessChangeListener {
		void onProcessChange(long totalSize, long currentSize);
		
		void onError(LCMError error);
	}

	/**
	 * The path is picked only when targetFile is null, so a change of patch mode must be followed
	 * by nulling targetFile.
	 */
	private boolean isTargetFileExist() {
		if (targetFile == null) {
			targetFile = new File(isPatch() ? targetPatchPath : targetFilePath);
		}
		return (targetFile.exists() && targetFile.isFile());
	}

	private static interface OnGetFileSize {
		void onGetFileSize(int fileSize);
	}

	class ForceUpdateProcess {
		public static final int FORCE_UPDATE_START_DOWNLOAD = 0x00000000;
		public static final int UPDATE_END_DOWNLOAD_COMPLETED_SUCCESS = 0x00000001;
		public static final int UPDATE_END_DOWNLOAD_COMPLETED_FAIL = 0x00000002;
		public static final int UPDATE_END_DOWNLOAD_REDIRCT_TO_MARKET = 0x00000003;
		public static final int UPDATE_END_DOWNLOAD_WEB_LINK = 0x00000004;
	}

	/**
	 * Sends a "forceupdate" tracking event with the update parameters, the given
	 * ForceUpdateProcess status and the current time.
	 */
	private void setUpdateExtraData(int process) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("targetAppVersion", targetAppVersion);
		paramsMap.put("downloadUrl", downloadUrl);
		paramsMap.put("canSkip", canSkip);
		paramsMap.put("urlType", urlType);
		paramsMap.put("fileMd5", fileMd5);
		paramsMap.put("status", process);
		paramsMap.put("time", System.currentTimeMillis());
		LCMSDK.setTrackData("forceupdate",
				new JSONObject(paramsMap));
	}

	/**
	 * Returns 0 when the file is absent; the long length is cast to int.
	 */
	private int getTargetFileSize() {
		int targetFileSize = 0;
		if (isTargetFileExist()) {
			targetFileSize = (int) targetFile.length();
		}
		return targetFileSize;
	}

	/**
	 * Reads Content-Length on a new thread, which HttpURLConnection gives as -1 when the header is
	 * absent; any exception reports 0. The callback runs on that background thread, so UI work in
	 * it must be posted.
	 */
	private void asyncGetFileSizeFromUrl(final String downloadUrl,
			final OnGetFileSize onGetFileSize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							downloadUrl).openConnection();
					conn.setConnectTimeout(CONNECTION_TIMEOUT_SEC);
					conn.setRequestMethod("GET");
					int file_size = conn.getContentLength();
					conn.disconnect();
					onGetFileSize.onGetFileSize(file_size);
				} catch (Exception e) {
					LCMLog.e(TAG, e.getMessage(), e);
					onGetFileSize.onGetFileSize(0);
				}
			}
		}).start();
	}

	public static ProcessChangeListener getProcessChangeListener() {
		return mProcessChangeListener;
	}
	
	/**
	 * Empties both patch fields so isPatch turns false, and restores the default apk path that
	 * patching may have replaced. It then nulls the cached file so the apk path is chosen, and
	 * reruns the positive-button flow, which calls download again.
	 */
	private void downloadFullApk(){
		patchUrl = "";
		patchMd5 = "";
		targetFilePath = genDefaultTargetFilePath(mActivity, targetAppVersion);
		targetFile = null;
		positiveButtonClickProcess();
	}

	/**
	 * Market and web-link types download nothing, so the check returns true without reading a
	 * file. Every other outcome records a SUCCESS or FAIL tracking event, and the comparison
	 * ignores case, so "AB12" matches "ab12".
	 */
	public boolean checkMd5() {
		LCMLog.d(TAG, "Invoke checkMd5()");
		boolean isOK = true;
		if (urlType != URL_TYPE_GOOGLE_PLAY
				&& urlType != URL_TYPE_WEB_LINK) {
			// A patch is checked against patchMd5; the apk made from it is checked against fileMd5
			// once it is patched.
			String fileMd5_locale = MD5.fileCheckSum(isPatch() ? targetPatchPath : this.targetFilePath);
			if(isPatch()){
				// A null local checksum fails before any comparison.
				isOK = fileMd5_locale != null;
				if (isOK) {
					boolean isOKPatch = patchMd5.equalsIgnoreCase(fileMd5_locale);
					if (isOKPatch) {
						LCMLog.d(TAG, "checkMd5(case insensitive) result: "
								+ isOKPatch + "\n" + "patchMd5_server: " + patchMd5
								+ "\n" + "fileMd5_locale: " + fileMd5_locale);
						setUpdateExtraData(ForceUpdateProcess.UPDATE_END_DOWNLOAD_COMPLETED_SUCCESS);
						isOK = true;
					} else {
						LCMLog.e(TAG, "checkMd5(case insensitive) result: "
								+ isOKPatch + "\n" + "patchMd5_server: "
								+ patchMd5 + "\n" + "fileMd5_locale: "
								+ fileMd5_locale);
						setUpdateExtraData(ForceUpdateProcess.UPDATE_END_DOWNLOAD_COMPLETED_FAIL);
						isOK = false;
					}
				} else {
					LCMLog.e(TAG, "checkMd5(case insensitive) result: " + isOK
							+ "\n" + "fileMd5_server: " + fileMd5 + "\n"
							+ "fileMd5_locale: " + fileMd5_locale);
					setUpdateExtraData(ForceUpdateProcess.UPDATE_END_DOWNLOAD_COMPLETED_FAIL);
					isOK = false;
				}
			}else{
				// In apk mode a null local checksum also fails, since equalsIgnoreCase(null) is
				// false.
				isOK = fileMd5.equalsIgnoreCase(fileMd5_locale);
				if (isOK) {
					LCMLog.d(TAG, "checkMd5(case insensitive) result: "
							+ isOK + "\n" + "fileMd5_server: " + fileMd5
							+ "\n" + "patchMd5_server: " + patchMd5 + "\n"
							+ "fileMd5_locale: " + fileMd5_locale);
					setUpdateExtraData(ForceUpdateProcess.UPDATE_END_DOWNLOAD_COMPLETED_SUCCESS);
				} else {
					LCMLog.e(TAG, "checkMd5(case insensitive) result: "
							+ isOK + "\n" + "fileMd5_server: " + fileMd5
							+ "\n" + "patchMd5_server: " + patchMd5 + "\n"
							+ "fileMd5_locale: " + fileMd5_locale);
					setUpdateExtraData(ForceUpdateProcess.UPDATE_END_DOWNLOAD_COMPLETED_FAIL);
				}
			}
			
		}
		return isOK;
	}

	public void download(final ProcessChangeListener processChangeListener) {
		LCMLog.d(TAG, "Invoke download()");
		setUpdateExtraData(ForceUpdateProcess.FORCE_UPDATE_START_DOWNLOAD);
		// Assigning through this still sets the static field, so the last caller's listener wins.
		this.mProcessChangeListener = processChangeListener;
		// For redirect types, reporting (1, 1) makes the listener see current equal to total. That
		// leads to checkMd5, which passes for these types, and then to install, which performs the
		// redirect.
		if (urlType == URL_TYPE_GOOGLE_PLAY
				|| urlType == URL_TYPE_WEB_LINK) {
			processChangeListener.onProcessChange(1, 1);
			return;
		}

		// Offline calls return quietly; the network callback from the constructor starts the
		// download when a connection comes up.
		if (!NetworkUtils.isOnline(mActivity)) {
			return;
		}

		// downloadUrl must be present even in patch mode, where the patch URL is what gets
		// downloaded.
		if (Utils.isEmpty(downloadUrl)) {
			LCMLog.e(TAG, "Download url is empty.");
			return;
		}
		final String dUrl,tPath;
		if(isPatch()){
			dUrl = patchUrl;
			tPath = targetPatchPath;
		}else{
			dUrl = downloadUrl;
			tPath = targetFilePath;
		}
		asyncGetFileSizeFromUrl(dUrl, new OnGetFileSize() {
			@Override
			public void onGetFileSize(int expectedFileSize) {

				int localFileSize = getTargetFileSize();
				LCMLog.d(TAG, "Compare file size." + "\n" + "localFileSize: "
						+ localFileSize + "\n" + "expectedFileSize: "
						+ expectedFileSize);

				if (isTargetFileExist()) {
					LCMLog.d(TAG, "File exists");
					// Example: a 5,000-byte local file against an expected 4,000 is deleted and
					// downloaded afresh. When the probe fails with 0 or -1, any non-empty existing
					// file counts as larger and is deleted too.
					if (localFileSize > expectedFileSize) {
						LCMLog.d(TAG,
								"Local file size > expected file size, delete and download again");
						targetFile.delete();
					} else if (localFileSize == expectedFileSize) {
						// A complete file needs no further restarts, so the network callback is
						// unregistered before the check.
						NetWorkConnectionChangeReceiver
								.setOnGetNetworkState(null);

						if (checkMd5()) {
							LCMLog.d(
									TAG,
									"Local file size == expected file size, and check MD5 success"
											+ ", return!You can install it now!");
							// The listener updates views, so it is posted to the UI thread;
							// passing the local size as both values marks completion.
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									processChangeListener.onProcessChange(
											localFileSize, localFileSize);
								}
							});
							return;
						} else {
							LCMLog.d(
									TAG,
									"Local file size == expected file size, but check MD5 failure, delete and download again!");
							targetFile.delete();
							// A failed patch falls back to the full apk on the UI thread; in apk
							// mode the code falls through and downloads the same URL again to the
							// same path.
							if(isPatch()){
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										downloadFullApk();
									}
								});
								return;
							}
						}
					} else {
						LCMLog.d(TAG,
								"Local file size < expected file size, continue download");
					}
				}

				// Reached when there is no file, when it was deleted above, or when it is smaller
				// than expected.
				LCMLog.d(TAG, "Do download");
				Intent startIntent = new Intent(mActivity,
						DownloadService.class);
				startIntent.putExtra(DownloadService.KEY_DOWNLOAD_URL,dUrl);
				startIntent.putExtra(DownloadService.KEY_DOWNLOAD_PATH,tPath);
				mActivity.startService(startIntent);
			}
		});
	}

	public void install(Activity activity) {
		LCMLog.d(TAG, "Invoke install()");
		if (urlType == URL_TYPE_GOOGLE_PLAY) {
			redirectToMarket(activity);
			setUpdateExtraData(ForceUpdateProcess.UPDATE_END_DOWNLOAD_REDIRCT_TO_MARKET);
		} else if(urlType == URL_TYPE_WEB_LINK){
			redirectToBrowser(activity);
			setUpdateExtraData(ForceUpdateProcess.UPDATE_END_DOWNLOAD_WEB_LINK);
		} else {
			// The installer opens targetFilePath, which after patching is the patched apk rather
			// than the downloaded patch.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(targetFilePath)),
					"application/vnd.android.package-archive");
			mActivity.startActivity(intent);
		}
	}

	private boolean isPkgInstalled(Activity activity, String pkgName) {
		PackageInfo pi = null;
		try {
			// NameNotFoundException means the package is absent, leaving pi null.
			pi = activity.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (pi != null);
	}

	private void redirectToMarket(Activity activity) {
		LCMLog.d(TAG, "redirectToMarket()");
		if (isPkgInstalled(activity, "com.skt.skaf.A000Z00040")) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName("com.skt.skaf.A000Z00040",
					"com.skt.skaf.A000Z00040.A000Z00040");
			i.setComponent(cn);
			activity.startActivity(i);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="
					+ activity.getPackageName()));
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
			} else {
				redirectToBrowser(activity);
			}
		}
	}

	private void redirectToBrowser(Activity activity) {
		LCMLog.d(TAG, "redirectToBrowser()");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(downloadUrl));
		// resolveActivity guards startActivity, which would otherwise throw when no activity
		// handles the link.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			LCMLog.e(TAG, "No Market Application is installed, even no browser is installed!");
		}
	}

	public static void launchAppDetail(Context context, String appPkg,
			String marketPkg) {
		// An empty appPkg returns before anything is built; a non-empty marketPkg restricts the
		// intent to that package.
		if (TextUtils.isEmpty(appPkg))
			return;

		Uri uri = Uri.parse("market://details?id=" + appPkg);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!TextUtils.isEmpty(marketPkg))
			intent.setPackage(marketPkg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public void continueProcessing() {
		LCMLog.w(TAG, "continueProcessing");
		// Resumes the SDK's agreement and login flow; it runs when a skippable update is declined
		// or its download starts.
		LCMSDK.checkAgreementAndLogin();
	}


	public void showDefaultUI() {
		LCMLog.d(TAG, "showDefaultUI()");
		DialogInterface.OnClickListener negativeButtonOnClickListener = null;

		LCMLog.d(TAG, "canSkip:" + canSkip);
		// The negative listener exists only for skippable updates; otherwise null is passed to the
		// dialog.
		if (canSkip) {
			negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LCMLog.d(TAG, "Negative button clicked");
					LCMUpdateDialog.getInstance(mActivity).dismiss();
					continueProcessing();
				}
			};
		}

		
		final DialogInterface.OnClickListener finalPositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LCMLog.d(TAG, "Positive button clicked");
				positiveButtonClickProcess();
			}
		};

		LCMLog.d(TAG, "DownloaderThread.isAlive:" + DownloaderThread.isAlive);
		// For a skippable update with DownloaderThread.isAlive set, no dialog is shown.
		// positiveButtonClickProcess then dismisses the dialog, resumes the SDK flow and calls
		// download again.
		if (DownloaderThread.isAlive && canSkip) {
			positiveButtonClickProcess();
		} else {
			final DialogInterface.OnClickListener negativeButtonOnClickListenerFinal = negativeButtonOnClickListener;
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					LCMUpdateDialog.getInstance(mActivity).showDialog(
							null,
							description, null,
							finalPositiveButtonOnClickListener, null,
							negativeButtonOnClickListenerFinal,
							false);
					// The install button is wired in the same UI-thread runnable, right after
					// showDialog.
					LCMUpdateDialog.getInstance(mActivity).setInstallBtnOnClick(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									install(mActivity);
								}
							});
				}
			});
		}
	}

	/**
	 * Swaps the dialog's buttons for the progress bar, dismisses the dialog for skippable updates,
	 * and then starts the download.
	 */
	private void positiveButtonClickProcess() {
		if (LCMUpdateDialog.getInstance(mActivity).isShowing()) {
			LCMUpdateDialog.getInstance(mActivity).getButtonParent()
					.setVisibility(View.GONE);
			LCMUpdateDialog.getInstance(mActivity).getProgressBarParent()
					.setVisibility(View.VISIBLE);
		}

		if (canSkip) {
			LCMUpdateDialog.getInstance(mActivity).dismiss();
			continueProcessing();
		}

		// The view references are captured before download, so progress keeps writing to them
		// after a skippable dialog is dismissed.
		final ProgressBar processBar = LCMUpdateDialog.getInstance(mActivity)
				.getProcessbar();
		final TextView percentTv = LCMUpdateDialog.getInstance(mActivity)
				.getPercentTextView();

		download(new ProcessChangeListener() {
			public void onProcessChange(long totalSize, long currentSize) {
				Log.d(TAG, "downloading. currentSize: " + currentSize
						+ "; totalSize: " + totalSize);
				if (processBar != null) {
					processBar.setMax((int) totalSize);
					processBar.setProgress((int) currentSize);
				}
				if (percentTv != null) {
					// Example: 2,500 of 10,000 bytes gives (2,500 × 100.0) / 10,000 = 25, shown as
					// "25%".
					int percent = (int) ((currentSize * 100.0f) / totalSize);
					percentTv.setText(percent + "%");
				}

				// Only exact equality counts as done, which triggers the MD5 check and, on
				// success, the patch step or install.
				if (totalSize == currentSize) {
					LCMUpdateDialog.getInstance(mActivity)
							.getProgressBarParent()
							.setVisibility(View.GONE);
					LCMUpdateDialog.getInstance(mActivity)
							.getInstallParent().setVisibility(View.VISIBLE);
					boolean isOK = checkMd5();
					LCMLog.d(TAG, "isOK:"
							+ isOK);
					if (isOK) {
						if(isPatch()){
							// The installed apk of the running app is the base that the patch is
							// applied to.
							String cur_apk = mActivity.getApplicationContext().getApplicationInfo().sourceDir;
							Log.d(TAG,"current apk path: " + cur_apk);
							String target_apk = getPatchedApkPath(mActivity,targetAppVersion);
							try {
								// An IOException from patching falls back to downloading the full
								// apk.
								PatchUtil.patch(cur_apk, target_apk, targetPatchPath);
							} catch (IOException e) {
								e.printStackTrace();
								downloadFullApk();
								return;
							}
							// From here on the patched apk is the download: it is checked
							// against fileMd5 and installed.
							patchUrl = "";
							patchMd5 = "";
							setTargetFilePath(target_apk);
							// With the patch fields emptied, isPatch is false, so this compares
							// the patched apk against fileMd5; a mismatch falls back to the full
							// apk.
							if(checkMd5()){
								install(mActivity);
							}else{
								downloadFullApk();
							}
						}else{
							install(mActivity);
						}
					} else {
						LCMLog.w(TAG, "Check MD5 of downloaded file error");
					}
				}
			}

			@Override
			public void onError(LCMError error) {
				LCMLog.e(TAG,
						"download error. " + error.toString());
				
				// Only UPDATE_DOWNLOAD_ERROR shows a toast; other errors are only logged.
				if (error.getErrorCode() == LCMError.ErrorType.UPDATE_DOWNLOAD_ERROR
						.getErrorCode()) {
					if(R != null)
						Utils.showLongToast(
								mActivity,
								R.getString("lcm_update_download_encounter_error"));
				}
			}

		});
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public String getTargetAppVersion() {
		return targetAppVersion;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public int getUrlType() {
		return urlType;
	}

	public boolean isCanSkip() {
		return canSkip;
	}

	/**
	 * The cached targetFile is not reset here; checkMd5 and install read targetFilePath directly.
	 */
	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	@Override
	public String toString() {
		return "{targetAppVersion:" + targetAppVersion + ", downloadUrl:"
				+ downloadUrl + ", canSkip:" + canSkip + ", urlType:" + urlType
				+ ", fileMd5:" + fileMd5 + ", description:" + description
				+ ", targetFilePath:" + targetFilePath + "}";
	}

}
