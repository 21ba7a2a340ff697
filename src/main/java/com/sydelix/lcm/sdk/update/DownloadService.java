/*
 * Downloads files in a Service, one at a time. Each start command queues a DownloaderThread, and a
 * ServiceHandler on a background HandlerThread starts the head of the queue when no download is
 * alive. Downloader threads report progress, completion and errors to ActivityHandler, which
 * updates the notification and the LCMUpdater listener, calls stopSelf for the task and asks for
 * the next one. ChangeEnvSpUtils stores the URL and path of a failed download, so a later start
 * can keep that file for the same URL or delete it. onCreate builds the handler, the queue and the
 * preferences helper, so it must run before any start command.
 */
package com.sydelix.lcm.sdk.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    public static final int MESSAGE_CONNECTING_STARTED = 0x3E8;
    public static final int MESSAGE_DOWNLOAD_STARTED = 0x3E9;
    public static final int MESSAGE_UPDATE_PROGRESS = 0x3EA;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 0x3EB;

    /**
     * The listener is read again on every start command and whenever it is null, so a listener
     * registered later is still picked up.
     */
    private LCMUpdater.ProcessChangeListener mProcessChangeListener;

    public static final int DOWNLOAD_NEXT_WORK = 0x3C7;

    public static final String KEY_DOWNLOAD_URL = "KeyDownloadURL";
    public static final String KEY_DOWNLOAD_PATH = "KeyDownloadPATH";
    public static final String KEY_TASK_ID = "key_id";

    private ChangeEnvSpUtils pUtils;
    /**
     * Every DownloaderThread gets this handler as the target for its progress messages. It uses
     * the looper of the thread that constructs the service.
     */
    public Handler activityHandler = new ActivityHandler();

    /**
     * Holds the download that is running or ran last. It is volatile because ActivityHandler reads
     * it and the background ServiceHandler replaces it.
     */
    private volatile DownloaderThread downloaderThread;
    /**
     * Holds the downloads that onStartCommand has queued and that have not started yet, in arrival
     * order.
     */
    private ConcurrentLinkedQueue<DownloaderThread> taskThreads;

    private final class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MESSAGE_CONNECTING_STARTED:
                    if (message.obj != null && message.obj instanceof String) {
                        String url = (String) message.obj;
                        LCMLog.d(TAG, "MESSAGE_CONNECTING_STARTED. downloadUrl: " + url);
                    }
                    break;

                case MESSAGE_DOWNLOAD_STARTED:
                    if (message.obj != null && message.obj instanceof String) {
                        // arg1 and arg2 carry the sizes in KB, and obj carries the destination
                        // path. The listener takes the total first, then the current size.
                        int currentSizeInKB = message.arg1;
                        int totalSizeInKB = message.arg2;
                        String fullPath = (String) message.obj;
                        LCMLog.d(TAG, "MESSAGE_DOWNLOAD_STARTED. currentSizeInKB: " + currentSizeInKB + ", totalSizeInKB: " + totalSizeInKB
                                + ", fullPath: " + fullPath);
                        // download started, show the progress notification.
                        NotificationHelper.getIntance(DownloadService.this).showNotification(NotificationHelper.NOTIFICATION_ID);
                        if (mProcessChangeListener == null) {
                            mProcessChangeListener = LCMUpdater.getProcessChangeListener();
                        }
                        if (mProcessChangeListener != null) {
                            mProcessChangeListener.onProcessChange(totalSizeInKB, currentSizeInKB);
                        }

                    }
                    break;

                case MESSAGE_UPDATE_PROGRESS:
                    int currentSize = message.arg1;
                    int totalSize = message.arg2;
                    String fullPath = (String) message.obj;
                    LCMLog.d(TAG, "MESSAGE_UPDATE_PROGRESS. downloadSize: " + currentSize + "; totalSize: " + totalSize + "; fullPath: "
                            + fullPath);
                    NotificationHelper.getIntance(DownloadService.this).updateProcess(NotificationHelper.NOTIFICATION_ID, currentSize,
                            totalSize);
                    // When the download reaches its total, the notification is removed and the
                    // thread is asked to stop. With a zero total (0 of 0) the code also gets here,
                    // but the completion block below skips it.
                    if (currentSize == totalSize) {
                        // Cancel the notification
                        NotificationHelper.getIntance(DownloadService.this).cancel(NotificationHelper.NOTIFICATION_ID);
                        if (downloaderThread != null) {
                            LCMLog.d(TAG, "downloaderThread exists. Stop downloaderThread!");
                            downloaderThread.stopRequest();
                        }
                    }

                    if (mProcessChangeListener == null) {
                        mProcessChangeListener = LCMUpdater.getProcessChangeListener();
                    }
                    if (mProcessChangeListener != null) {
                        mProcessChangeListener.onProcessChange(totalSize, currentSize);
                    } else {
                        LCMLog.e(TAG, "mProcessChangeListener is null,can not continue getProcessChange from download service.");
                    }
                    // Example: 2048 of 2048 takes this path, and 0 of 0 does not. The stored
                    // unfinished flag is cleared only when it belongs to this URL, then the task's
                    // start is released and the queue moves on.
                    if (totalSize != 0 && currentSize == totalSize) {
                        LCMLog.d(TAG, "Download complete. downloadSize: " + currentSize + "; totalSize: " + totalSize + "; fullPath: " + fullPath);
                        if (pUtils.getUnfinishedTaskFlag()) {
                            if (pUtils.getUTaskUrl().equals(downloaderThread.getDownloadUrl())) {
                                // when finished the task. the flag need set to false
                                pUtils.setUnfinishedTaskFlag(false);
                            }
                        }
                        // stopSelf(int) stops the service only when the id matches the newest
                        // start id, so the service keeps running while later starts exist.
                        stopSelf(downloaderThread.threadID);
                        doNextTask();
                    }
                    break;

                case MESSAGE_ENCOUNTERED_ERROR:
                    String errorMsg = null == message.obj || !(message.obj instanceof String) ? "MESSAGE_ENCOUNTERED_ERROR."
                            : "MESSAGE_ENCOUNTERED_ERROR. errorMsg: " + message.obj;
                    LCMLog.e(TAG, errorMsg);
                    if (mProcessChangeListener == null) {
                        mProcessChangeListener = LCMUpdater.getProcessChangeListener();
                    }
                    if (mProcessChangeListener != null) {
                        mProcessChangeListener.onError(new LCMError(LCMError.ErrorType.UPDATE_DOWNLOAD_ERROR));
                    } else {
                        LCMLog.e(TAG, "mProcessChangeListener is null,can not continue getProcessChange from download service.");
                    }
                    // when downloading error,the flag need set to true
                    pUtils.setUnfinishedTaskFlag(true);
                    // The URL and path are saved so that a later start for another URL deletes the
                    // partial file, and a start for the same URL clears the flag.
                    pUtils.setUTaskUrl(downloaderThread.getDownloadUrl());
                    pUtils.setUTaskSPath(downloaderThread.getSPath());
                    stopSelf(downloaderThread.threadID);
                    doNextTask();
                    break;
            }
        }
    }

    private void doNextTask() {
        // The thread that just ended goes with the message, so the background handler joins it
        // before checking isAlive. Without the join, a thread that has sent its last message but
        // not yet returned still counts as alive, and the next task would be dropped.
        if (taskThreads.size() > 0) {
            // execute next task, once the thread that just ended has exited.
            mServiceHandler.obtainMessage(DOWNLOAD_NEXT_WORK, downloaderThread).sendToTarget();
        }
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LCMLog.d(TAG, "handleMessage: " + (msg.what == DOWNLOAD_NEXT_WORK ? "DOWNLOAD_NEXT_WORK" : msg.what));
            switch (msg.what) {
                case DOWNLOAD_NEXT_WORK:
                    // At most one downloader runs at a time. A thread that has reported its end
                    // (obj) may not have exited yet, so it is waited for. If the current one is
                    // still alive, the message is dropped and the queue waits for the next
                    // completion or error message.
                    if (msg.obj != null) {
                        // The join blocks only the background looper, so start commands that
                        // arrive meanwhile wait in its message queue.
                        try {
                            ((DownloaderThread) msg.obj).join();
                        } catch (InterruptedException e) {
                            LCMLog.e(TAG, "interrupted while waiting for the last download", e);
                        }
                    }
                    if (downloaderThread == null || !downloaderThread.isAlive()) {
                        // poll takes the oldest queued thread. On an empty queue it returns null
                        // and nothing starts.
                        downloaderThread = taskThreads.poll();
                        if (downloaderThread != null) {
                            downloaderThread.start();
                        }
                    }
                    break;
            }
        }
    }

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LCMLog.i(TAG, "onCreate");
        HandlerThread downloadThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        downloadThread.start();

        mServiceLooper = downloadThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        downloaderThread = null;
        taskThreads = new ConcurrentLinkedQueue<DownloaderThread>();

        pUtils = new ChangeEnvSpUtils(DownloadService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LCMLog.i(TAG, "onDestroy");
        // Quitting the looper drops any DOWNLOAD_NEXT_WORK still pending, so queued threads that
        // never started do not run.
        mServiceLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LCMLog.i(TAG, "onStartCommand");
        mProcessChangeListener = LCMUpdater.getProcessChangeListener();
        if (intent == null) {
            // A null intent, or one without extras, queues nothing, but the service still asks the
            // system to redeliver its last intent.
            return START_REDELIVER_INTENT;
        }
        Message msg = mServiceHandler.obtainMessage();
        // The start id becomes the new thread's first argument. The message carries no obj, so the
        // handler joins nothing and starts a task only if no download is alive.
        msg.arg1 = startId;
        msg.what = DOWNLOAD_NEXT_WORK;

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return START_REDELIVER_INTENT;
        }
        msg.setData(bundle);
        String downloadUrl = msg.getData().getString(KEY_DOWNLOAD_URL);
        String destinationPath = msg.getData().getString(KEY_DOWNLOAD_PATH);
        DownloaderThread newThread = new DownloaderThread(msg.arg1, activityHandler, downloadUrl, destinationPath);
        // The thread is queued before the message is sent, so the handler finds it when it polls.
        taskThreads.add(newThread);

        LCMLog.i(TAG, "New Task,Task url is " + downloadUrl);
        LCMLog.i(TAG, "Add Task,Task size is " + taskThreads.size());

        mServiceHandler.sendMessage(msg);

        // For the same URL as the saved failed download, the flag is cleared and the partial file
        // is kept. For a different URL with a saved path, the old file is deleted and all saved
        // state is cleared. Example: with URL A and path P saved, a start for B deletes P.
        if (pUtils.getUTaskUrl() != null && downloadUrl.equals(pUtils.getUTaskUrl())) {
            // update the same apk
            pUtils.setUnfinishedTaskFlag(false);
        } else if (pUtils.getUTaskUrl() != null && pUtils.getUTaskSPath() != null) {
            // new update task and delete previous file
            File f = new File(pUtils.getUTaskSPath());
            pUtils.setUnfinishedTaskFlag(false);
            f.delete();
            pUtils.setUTaskUrl(null);
            pUtils.setUTaskSPath(null);
        }
        return START_REDELIVER_INTENT;
    }

}
