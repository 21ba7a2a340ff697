package com.sydelix.lcm.sdk.update;

import android.os.Handler;

import com.sydelix.lcm.sdk.LCMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file for DownloadService and reports to its handler: MESSAGE_CONNECTING_STARTED
 * (obj: url), MESSAGE_DOWNLOAD_STARTED and MESSAGE_UPDATE_PROGRESS (arg1: bytes on disk, arg2:
 * total bytes, obj: file path) and MESSAGE_ENCOUNTERED_ERROR (obj: error text). A partial file
 * left by an earlier run is continued with an HTTP Range request from its current length.
 */
public class DownloaderThread extends Thread {
    private static final String TAG = DownloaderThread.class.getSimpleName();
    private static final int BUFFER_SIZE = 8192;

    /**
     * True while any download runs. LCMUpdater reads it to skip the dialog when a skippable
     * update is already downloading.
     */
    public static volatile boolean isAlive = false;

    /**
     * The service's start id, handed to stopSelf when this download ends.
     */
    public final int threadID;
    private final Handler activityHandler;
    private final String downloadUrl;
    private final String sPath;
    private volatile boolean stopped = false;

    public DownloaderThread(int threadID, Handler activityHandler, String downloadUrl, String sPath) {
        this.threadID = threadID;
        this.activityHandler = activityHandler;
        this.downloadUrl = downloadUrl;
        this.sPath = sPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSPath() {
        return sPath;
    }

    /**
     * Ends the download loop after the current buffer; nothing more is reported.
     */
    public void stopRequest() {
        stopped = true;
    }

    @Override
    public void run() {
        isAlive = true;
        HttpURLConnection conn = null;
        try {
            activityHandler.obtainMessage(DownloadService.MESSAGE_CONNECTING_STARTED, downloadUrl).sendToTarget();
            File file = new File(sPath);
            file.getParentFile().mkdirs();
            long downloaded = file.exists() ? file.length() : 0;

            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(LCMUpdater.CONNECTION_TIMEOUT_SEC);
            conn.setReadTimeout(LCMUpdater.CONNECTION_TIMEOUT_SEC);
            if (downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = conn.getResponseCode();
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append && code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " for " + downloadUrl);
            }
            // A 200 answer to a Range request carries the whole file, which is written anew.
            if (!append) {
                downloaded = 0;
            }
            long total = downloaded + conn.getContentLength();
            LCMLog.d(TAG, "download from " + downloaded + " of " + total + " to " + sPath);
            activityHandler.obtainMessage(DownloadService.MESSAGE_DOWNLOAD_STARTED,
                    (int) downloaded, (int) total, sPath).sendToTarget();

            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int lastPercent = -1;
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    // One progress message per percent, so the main thread is not flooded.
                    int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    if (percent != lastPercent && downloaded < total) {
                        lastPercent = percent;
                        activityHandler.obtainMessage(DownloadService.MESSAGE_UPDATE_PROGRESS,
                                (int) downloaded, (int) total, sPath).sendToTarget();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                LCMLog.d(TAG, "download stopped: " + downloadUrl);
            } else if (downloaded != total) {
                throw new Exception("Connection closed at " + downloaded + " of " + total + " bytes");
            } else {
                // The last message carries current == total, which DownloadService takes as done.
                activityHandler.obtainMessage(DownloadService.MESSAGE_UPDATE_PROGRESS,
                        (int) downloaded, (int) total, sPath).sendToTarget();
            }
        } catch (Exception e) {
            LCMLog.e(TAG, "download error: " + e.getMessage(), e);
            activityHandler.obtainMessage(DownloadService.MESSAGE_ENCOUNTERED_ERROR, String.valueOf(e.getMessage())).sendToTarget();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            isAlive = false;
        }
    }
}
