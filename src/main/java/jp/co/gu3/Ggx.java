package jp.co.gu3;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * Access to the running Unity activity for the static device helpers. ActivityProxy hands the
 * activity over when it is created, and it is held weakly like there.
 */
public class Ggx {
	public static WeakReference<Activity> currentActivity = null;

	/**
	 * 現在のActivity取得
	 * @return 現在のActivity
	 */
	public static Activity getCurrentActivity() {
		return currentActivity.get();
	}

	/**
	 * UIスレッドで実行し、終了まで待つ
	 * @param runnable 実行する処理
	 */
	public static void runOnUiThreadAndJoin(final Runnable runnable) throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		// Called on the UI thread itself, runOnUiThread runs the Runnable at once, so await
		// returns without blocking.
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					latch.countDown();
				}
			}
		});
		latch.await();
	}
}
