/*
 * Robolectric tests for the gu3 Android side: the device helpers acting on the activity that Host
 * launches, AppActivity forwarding its lifecycle to classes named in its meta-data, and
 * ProxyReceiver passing each broadcast to the receivers named in its meta-data. Plugin and the
 * receivers append to the static calls list, which is emptied before each test. The last two tests
 * compare that list with the expected sequence.
 */
package jp.co.gu3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.sydelix.g33002001.android.AppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import example.Host;
import jp.co.gu3.device.Application;
import jp.co.gu3.device.Path;
import jp.co.gu3.receiver.ProxyReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Gu3Test {
    /**
     * Static so that Plugin's static hooks and each receiver instance can write to it without a
     * reference from the test; it is shared across tests, hence clear().
     */
    static final List<String> calls = new ArrayList<>();

    /** A plug-in that the game names in its activity's meta-data. */
    public static class Plugin {
        public static void onCreate(Bundle state) { calls.add("onCreate"); }
        public static void onStart() { calls.add("onStart"); }
        public static void onResume() { calls.add("onResume"); }
        public static void onPause() { calls.add("onPause"); }
        public static void onStop() { calls.add("onStop"); }
        public static void onRestart() { calls.add("onRestart"); }
    }

    /** Receivers that the game names in ProxyReceiver's meta-data. */
    public static class First extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the simple name of the runtime class, so a Second instance records "Second"
            // although the method is First's.
            calls.add(getClass().getSimpleName() + " " + intent.getAction());
        }
    }

    public static class Second extends First {
    }

    @Before
    public void clear() {
        // The list outlives each test, so leftovers from one test would break another test's exact
        // comparisons.
        calls.clear();
    }

    @Test
    public void deviceHelpersActOnTheGamesActivity() throws Exception {
        Activity activity = Host.launch().top();
        assertEquals("1.0.0", Application.getVersionName());
        // The documents path is the activity's files directory plus documents/ with a trailing
        // slash, and the next line checks that the directory exists.
        assertEquals(activity.getFilesDir() + "/documents/", Path.documentPath());
        assertTrue(new File(Path.documentPath()).isDirectory());
        // the system hands the state over as a string of its own
        ShadowEnvironment.setExternalStorageState(new String(Environment.MEDIA_MOUNTED));
        // With external storage mounted, the cache path is the external cache directory with a
        // trailing slash.
        assertEquals(activity.getExternalCacheDir() + "/", Path.cachePath());
        Locale.setDefault(Locale.JAPAN);
        // Expected as the language, a dot, then the locale's toString: ja and ja_JP for
        // Locale.JAPAN.
        assertEquals("ja.ja_JP", jp.co.gu3.device.System.getLanguageLocale());
        // Host's phone: 2^20 blocks of 4096 bytes
        assertEquals(4L << 30, jp.co.gu3.device.System.getTotalStorageBytes());
        Application.setAutoSleep(false);
        // Turning auto-sleep off shows up as FLAG_KEEP_SCREEN_ON on the activity's window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Unity calls from its own thread: the helper waits for the main thread to run it
        Application.setClipboard("code 42");
        FutureTask<String> read = new FutureTask<>(Application::getClipboard);
        new Thread(read).start();
        // The reader blocks until the main looper runs its posted work, and Robolectric's main
        // looper runs only when idled, so the test thread idles it until the task completes.
        while (!read.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("code 42", read.get());
        assertTrue(Application.openMarket("com.example.game"));
        // openMarket starts an activity whose data is the market details URI for the given
        // package.
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Application.launchMailer("help@example.com", "Help", "Text"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Checks both the mailto URI and the subject extra in one comparison.
        assertEquals("mailto:help@example.com Help", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void appActivityForwardsLifecycleToProxiesNamedInMetaData() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, AppActivity.class), 0);
        // The plug-in is keyed by its class name, with the value activity.proxy.
        info.metaData = new Bundle();
        info.metaData.putString(Plugin.class.getName(), "activity.proxy");
        // The package manager is updated before Host.launch(), so the activity's meta-data is in
        // place when the activity is created.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        Host host = Host.launch();
        // As the expected list shows, pausing gives onPause and onStop, and resuming gives
        // onRestart, onStart and onResume.
        host.step("@pause");
        host.step("@resume");
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume"), calls);
    }

    @Test
    public void proxyReceiverHandsBroadcastsToEveryReceiverInItsMetaData() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A receiver entry for ProxyReceiver alone; its meta-data keys name First and Second, with
        // empty values.
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = ProxyReceiver.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString(First.class.getName(), "");
        info.metaData.putString(Second.class.getName(), "");
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        // Registered at runtime with RECEIVER_NOT_EXPORTED, so the broadcast below is aimed at the
        // app's own package.
        app.registerReceiver(new ProxyReceiver(), new IntentFilter("gu3.TEST"), Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent("gu3.TEST").setPackage(app.getPackageName()));
        // Broadcast delivery is posted to the main looper, and idling it runs onReceive.
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted so the assertion does not depend on the order in which the proxy walks its
        // meta-data.
        calls.sort(null);
        assertEquals(Arrays.asList("First gu3.TEST", "Second gu3.TEST"), calls);
    }
}
