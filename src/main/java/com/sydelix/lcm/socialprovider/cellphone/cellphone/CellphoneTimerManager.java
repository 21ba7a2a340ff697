/*
 * Counts ticks on a java.util.Timer and reports each one to an Android Handler as a LOAD_PROGRESS
 * message whose arg1 is the running tick count. After the initial delay, ticks repeat every
 * period. When a limit of times is given, the last tick stops the timer itself. closeTimer cancels
 * the timer, resets the count and sends CLOSE_PROGRESS. The Handler may be set later with
 * setHandler; ticks sent while it is null are dropped.
 */
package com.sydelix.lcm.socialprovider.cellphone.cellphone;

import android.os.Handler;
import android.os.Message;

import com.sydelix.lcm.socialprovider.facebook.SPLog;

import java.util.Timer;
import java.util.TimerTask;

public class CellphoneTimerManager {
    public static final int LOAD_PROGRESS = 0;
    public static final int CLOSE_PROGRESS = 1;

    private static final String TAG = CellphoneTimerManager.class.getSimpleName();

    private Handler mHandler;
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * -1 means there is no limit; the times constructors accept only values of 1 or more.
     */
    private int mTimes = -1;
    private int mDelay;
    private int mPeriod;
    private int mTickCount = 0;

    public CellphoneTimerManager(int delay, int period) {
        this.mDelay = delay;
        this.mPeriod = period;
    }

    public CellphoneTimerManager(int delay, int period, int times) {
        this(delay, period);
        if (times < 1) {
            throw new IllegalArgumentException("times can not smaller than 1");
        }
        this.mTimes = times;
    }

    public CellphoneTimerManager(Handler handler, int delay, int period) {
        this(delay, period);
        this.mHandler = handler;
    }

    public CellphoneTimerManager(Handler handler, int delay, int period, int times) {
        this(handler, delay, period);
        if (times < 1) {
            throw new IllegalArgumentException("times can not smaller than 1");
        }
        this.mTimes = times;
    }

    /**
     * 关闭计时器，并清除计时任务。
     */
    public void closeTimer() {
        SPLog.w(TAG, "==========> Close timer!");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask = null;
        }
        // Resetting the count makes the next startTimer number its ticks from 1 again.
        mTickCount = 0;

        if (mHandler != null) {
            mHandler.sendEmptyMessage(CLOSE_PROGRESS);
        }
    }

    /**
     * 设置接收计时消息的 Handler 对象。
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 开启计时器，并创建计时任务。
     */
    public void startTimer() {
        SPLog.w(TAG, "==========> Start timer!");
        // A task already present means the timer is running, so a second call does nothing until
        // closeTimer clears it.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = LOAD_PROGRESS;
                    // The count is incremented before it is sent, so the first message carries 1.
                    msg.arg1 = ++mTickCount;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                    // With times 3, ticks 1, 2 and 3 are sent, and the third then closes the timer
                    // from inside its own task.
                    if (mTimes != -1 && mTickCount == mTimes) {
                        closeTimer();
                    }
                }
            };
            timer = new Timer();
            // Delay and period are in milliseconds. The task runs on the Timer's own thread, and
            // the Handler carries its messages to the Handler's looper thread.
            timer.schedule(timerTask, mDelay, mPeriod);
        }
    }
}
