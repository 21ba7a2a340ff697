package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.g33002001.android.AppActivity;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/**
 * Plays Android's part for the start example and the tests: launches AppActivity under
 * Robolectric, starts the activities and services the app starts, runs the main looper in step
 * with real time (alarms that come due fire) and the server stand-in until the app is idle, and
 * prints every dialog, toast, notification and SMS that shows and what a screen shows. Unity's
 * calls and the user's taps are steps (see step()).
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** How each activity on the stack was started (null: by the launcher). */
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    /** The system's permission dialog that shows, if any. */
    private ShadowActivity.IntentForResult askedPermissions;
    /** Permissions the user refused with "don't ask again": Android refuses them at once. */
    private final Set<String> deniedForever = new HashSet<>();
    /** Another app's screen that the app started for a result and that shows over it, if any. */
    private ShadowActivity.IntentForResult otherApp;
    private int dialogsSeen;
    private int toastsSeen;
    private int smsSeen;
    private final Set<Notification> notificationsSeen = new HashSet<>();
    private String screenShown = "";
    private long clock = System.currentTimeMillis();

    /** Starts the server stand-in and launches AppActivity as the launcher does. */
    public static Host launch() throws Exception {
        PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the app is installed signed (Robolectric's package has no signature)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature(app.getPackageName().getBytes()) };
        // installing grants the normal (not runtime) permissions that the manifest asks for
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // the phone's owner has a Google account
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        // and storage and memory
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 18);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        memory.threshold = 1L << 27;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // and a browser and an app store
        for (String scheme : new String[] { "https", "market" }) {
            ComponentName viewer = new ComponentName("com.example." + scheme, "Viewer");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
        ShadowAlarmManager.setAutoSchedule(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, AppActivity.class);
        Host host = new Host();
        host.stack.add(Robolectric.buildActivity(AppActivity.class, main).setup());
        host.started.add(null);
        host.settle();
        return host;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * One step: `@pause`, `@resume`, `@grant` (allow the permissions asked for), `@deny` (refuse
     * them), `@deny-forever` (refuse them with "don't ask again"), `@back` (the back key),
     * `@reboot` (the broadcast of a restarted phone), `@click:text` (press the view with that text
     * or content description on the dialog that shows, else on the screen), `@type:text` (type
     * into its text field), `@pull` (pull the screen's list down to refresh it), `@sms` (type the
     * code of the last SMS into the verification-code field); otherwise a Unity call, `name` or
     * `name:a,b` on AppActivity's statics or `package.Class.method:a,b` on another class's public
     * statics. Then the app runs until idle.
     */
    public void step(String step) throws Exception {
        System.out.println("> " + step);
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        if (step.equals("@pause")) {
            top.pause().stop();
            showsApp(false);
        } else if (step.equals("@resume")) {
            showsApp(true);
            top.restart().resume();
        } else if (step.equals("@grant") || step.equals("@deny") || step.equals("@deny-forever")) {
            // the user answers each permission dialog as it shows
            while (askedPermissions != null) {
                answerPermissions(step.equals("@grant"), step.equals("@deny-forever"));
                settle();
            }
        } else if (step.equals("@back")) {
            if (otherApp != null) {
                // the other app's screen closes and the app gets its result
                Intent asked = otherApp.intent;
                otherApp = null;
                shadowOf(top()).receiveResult(asked, Activity.RESULT_CANCELED, null);
                top.resume();
            } else {
                top().onBackPressed();
            }
        } else if (step.equals("@reboot")) {
            // a restarted phone has lost the alarms that were set, and tells the apps it started
            ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancelAll();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } else if (step.startsWith("@click:")) {
            // a tap on a text that takes no click goes to the view around it that does
            String text = step.substring(7);
            View view = find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())
                    || text.contentEquals(String.valueOf(v.getContentDescription())), "\"" + text + "\"");
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (step.startsWith("@type:")) {
            ((EditText) find(v -> v instanceof EditText, "a text field")).setText(step.substring(6));
        } else if (step.equals("@pull")) {
            pull(find(v -> v instanceof SwipeRefreshLayout, "a list to pull"));
        } else if (step.equals("@sms")) {
            List<String[]> sms = PlatformServer.smsSent();
            Matcher code = Pattern.compile("\\b\\d{6}\\b").matcher(sms.isEmpty() ? "" : sms.get(sms.size() - 1)[1]);
            if (!code.find()) {
                throw new IllegalStateException("no SMS with a code came");
            }
            ((EditText) find(v -> v instanceof EditText && String.valueOf(((EditText) v).getHint()).toLowerCase().contains("code"),
                    "a verification-code field")).setText(code.group());
        } else {
            call(step);
        }
        settle();
        if (otherApp == null && !stack.isEmpty()) {
            StringBuilder line = new StringBuilder();
            describe(top().getWindow().getDecorView(), line);
            if (line.length() > 0 && !line.toString().equals(screenShown)) {
                System.out.println("Screen shows:" + line);
            }
            screenShown = line.toString();
        }
    }

    /** The user allows or refuses the permissions that the system's dialog asks for. */
    private void answerPermissions(boolean allow, boolean forever) {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = askedPermissions.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        for (String name : names) {
            // after a refusal Android tells the app to explain, unless the user said not to ask again
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, !allow && !forever);
            if (forever) {
                deniedForever.add(name);
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        int requestCode = askedPermissions.requestCode;
        askedPermissions = null;
        shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:",
                requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * A finger swipes the list back to its top, then pulls it down, further than a refresh needs,
     * and lets go. Android then draws the spinner moving into place and tells the layout when it
     * got there, which starts the refresh; Robolectric draws no frames, so that last frame's call
     * is made here.
     */
    private static void pull(View layout) throws ReflectiveOperationException {
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            View list = ((ViewGroup) layout).getChildAt(i);
            for (int swipe = 0; list instanceof AbsListView && swipe < 100 && list.canScrollVertically(-1); swipe++) {
                ((AbsListView) list).scrollListBy(-list.getHeight());
            }
        }
        long start = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float distance = 400 * layout.getResources().getDisplayMetrics().density;
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x, 1 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x, 1 + distance, 0));
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            if (((ViewGroup) layout).getChildAt(i).getAnimation() != null) {
                ended.invoke(((ViewGroup) layout).getChildAt(i));
            }
        }
    }

    /** Android ranks the app's process in front while one of its activities shows. */
    private static void showsApp(boolean shows) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            process.importance = shows ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        }
    }

    private void call(String step) throws Exception {
        int colon = step.indexOf(':');
        String name = colon < 0 ? step : step.substring(0, colon);
        String[] args = colon < 0 ? new String[0] : step.substring(colon + 1).split(",", -1);
        Class<?> type = AppActivity.class;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = Class.forName(name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        for (Method m : type.getMethods()) {
            int[] next = { 0 };
            Object[] values = m.getName().equals(name) ? values(m.getParameterTypes(), args, next, true) : null;
            if (values == null || next[0] != args.length) {
                continue;
            }
            Object result;
            try {
                result = m.invoke(null, values);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
            }
            if (type != AppActivity.class && m.getReturnType() != void.class) {
                System.out.println("  = " + result);
            }
            return;
        }
        throw new IllegalArgumentException("no public static " + type.getName() + "." + name
                + " with " + args.length + " arguments");
    }

    /**
     * The values of these parameters, from args[next[0]] on, as the game's C# passes them: the
     * activity for a Context, an object that prints each call it gets for an interface, one of the
     * app's classes made with its public constructor from the arguments that follow, else one
     * argument parsed; null when the arguments do not fit.
     */
    private Object[] values(Class<?>[] params, String[] args, int[] next, boolean method) throws Exception {
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i];
            if (Context.class.isAssignableFrom(p)) {
                values[i] = top();
            } else if (p.isInterface()) {
                values[i] = printer(p);
            } else if (p.getName().startsWith("com.sydelix.") || p.getName().startsWith("jp.co.gu3.")) {
                for (Constructor<?> c : p.getConstructors()) {
                    int[] at = { next[0] };
                    Object[] made = values(c.getParameterTypes(), args, at, false);
                    if (made != null) {
                        values[i] = c.newInstance(made);
                        next[0] = at[0];
                        break;
                    }
                }
                if (values[i] == null) {
                    return null;
                }
            } else if (next[0] < args.length) {
                String a = args[next[0]++];
                values[i] = p == int.class ? Integer.parseInt(a)
                        : p == long.class ? Long.parseLong(a)
                        : p == double.class ? Double.parseDouble(a)
                        : p == boolean.class ? Boolean.parseBoolean(a) : a;
            } else if (method && i == params.length - 1 && p == String.class) {
                // a last String argument left out is "", as Unity passes it (loadaccount:facebook)
                values[i] = "";
            } else {
                return null;
            }
        }
        return values;
    }

    /** An object of the interface that prints each call it gets and answers with nothing. */
    private static Object printer(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            List<String> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
            }
            System.out.println("Callback " + type.getSimpleName() + "." + method.getName() + " " + String.join(", ", shown));
            Class<?> answer = method.getReturnType();
            return answer.isPrimitive() && answer != void.class ? Array.get(Array.newInstance(answer, 1), 0) : null;
        });
    }

    /** Lets the app, the main looper and the server stand-in run until all are idle. */
    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            long now = System.currentTimeMillis();
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            busy |= showNew() | startNew() | finishTop() | workersBusy() | !PlatformServer.isQuiet(400);
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 400) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * True while a thread of the app or of its libraries does work: it is running, blocked or
     * sleeping in their code, and not waiting for work on a queue or a timer; or while work waits
     * on the queue of one of Volley's dispatchers, which may not have woken up yet.
     */
    private static boolean workersBusy() throws IllegalAccessException {
        for (Map.Entry<Thread, StackTraceElement[]> worker : Thread.getAllStackTraces().entrySet()) {
            if (worker.getKey().getClass().getName().startsWith("com.android.volley.")) {
                for (Field field : worker.getKey().getClass().getDeclaredFields()) {
                    if (BlockingQueue.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        if (!((BlockingQueue<?>) field.get(worker.getKey())).isEmpty()) {
                            return true;
                        }
                    }
                }
            }
            if (worker.getKey() == Thread.currentThread() || worker.getKey().getState() == Thread.State.WAITING) {
                continue;
            }
            boolean app = false;
            boolean idle = false;
            for (StackTraceElement frame : worker.getValue()) {
                app |= frame.getClassName().matches("(com\\.sydelix|com\\.android\\.volley|jp\\.co\\.gu3|com\\.google|com\\.facebook|com\\.linecorp)\\..*");
                idle |= frame.getClassName().endsWith("BlockingQueue") || frame.getClassName().equals("java.util.TimerThread");
            }
            if (app && !idle) {
                return true;
            }
        }
        return false;
    }

    private boolean showNew() {
        boolean any = false;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++, any = true) {
            StringBuilder line = new StringBuilder("Dialog:");
            describe(dialogs.get(dialogsSeen).getWindow().getDecorView(), line);
            System.out.println(line);
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++, any = true) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsSeen.add(posted)) {
                any = true;
                System.out.println("Notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<String[]> sms = PlatformServer.smsSent();
        for (; smsSeen < sms.size(); smsSeen++, any = true) {
            System.out.println("SMS to " + sms.get(smsSeen)[0] + ": " + sms.get(smsSeen)[1]);
        }
        return any;
    }

    private static void describe(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            line.append(" <").append(((EditText) view).getHint()).append('>');
        } else if (view instanceof Button) {
            line.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            // each row of the list, also those scrolled out of sight
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                describe(((ListView) view).getAdapter().getView(i, null, (ListView) view), line);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    /** The first view that is wanted on the newest dialog that shows, else on the screen. */
    private View find(Predicate<View> wanted, String what) {
        List<View> windows = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                windows.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (otherApp == null) {
            windows.add(top().getWindow().getDecorView());
        }
        for (View window : windows) {
            View found = find(window, wanted);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("nothing that shows has " + what);
    }

    private static View find(View view, Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts what the app asked Android to start: its own activities and services. */
    private boolean startNew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (info != null) {
                Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class), service)
                        .create().startCommand(0, 1);
            }
            return true;
        }
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            askedPermissions = next;
            String[] names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (deniedForever.containsAll(Arrays.asList(names))) {
                answerPermissions(false, true);
            } else {
                System.out.println("Permission dialog: " + String.join(", ", names));
            }
            return true;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(next.intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("Intent: " + next.intent);
            if (next.requestCode >= 0) {
                // another app's screen that answers the app shows over it until @back
                stack.get(stack.size() - 1).pause();
                otherApp = next;
            }
            return true;
        }
        if (next.intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            // the launcher's intent brings the running app to the front: nothing new starts
            return true;
        }
        stack.get(stack.size() - 1).pause();
        System.out.println("Screen: " + info.activityInfo.name);
        stack.add(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), new Intent(next.intent)).setup());
        started.add(next);
        return true;
    }

    /** Closes a finished activity, hands its result back and resumes the one below it. */
    private boolean finishTop() {
        Activity top = top();
        if (!top.isFinishing()) {
            return false;
        }
        stack.remove(stack.size() - 1).pause().stop().destroy();
        ShadowActivity.IntentForResult how = started.remove(started.size() - 1);
        if (stack.isEmpty()) {
            System.out.println("The app finished.");
            return true;
        }
        if (how.requestCode >= 0) {
            shadowOf(top()).receiveResult(how.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        stack.get(stack.size() - 1).resume();
        return true;
    }
}
