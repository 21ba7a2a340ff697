package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.g33002001.android.AppActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/**
 * Plays Android's part for the start example and the tests: launches AppActivity under
 * Robolectric, starts the activities and services the app starts, runs the main looper in step
 * with real time and the server stand-in until the app is idle, and prints every dialog and
 * toast that shows. Unity's calls and the user's taps are steps (see step()).
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** How each activity on the stack was started (null: by the launcher). */
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    /** The system's permission dialog that shows, if any. */
    private ShadowActivity.IntentForResult askedPermissions;
    private int dialogsSeen;
    private int toastsSeen;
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
     * One step: `@pause`, `@resume`, `@grant` (allow the permissions asked for), `@click:text`
     * (press the button or view with that text on the dialog that shows), `@type:text` (type into
     * its text field); otherwise a Unity call, `name` or `name:a,b` on AppActivity's statics or
     * `package.Class.method:a,b` on another class's public statics. Then the app runs until idle.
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
        } else if (step.equals("@grant")) {
            // the user allows each permission dialog as it shows
            while (askedPermissions != null) {
                String[] names = askedPermissions.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
                int requestCode = askedPermissions.requestCode;
                askedPermissions = null;
                shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:",
                        requestCode, Activity.RESULT_OK, answer);
                settle();
            }
        } else if (step.startsWith("@click:")) {
            // a tap on a text that takes no click goes to the view around it that does
            View view = find(step.substring(7), false);
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (step.startsWith("@type:")) {
            ((EditText) find(null, true)).setText(step.substring(6));
        } else {
            call(step);
        }
        settle();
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
            Class<?>[] params = m.getParameterTypes();
            int contexts = 0;
            for (Class<?> p : params) {
                contexts += Context.class.isAssignableFrom(p) ? 1 : 0;
            }
            // a last String argument left out is "", as Unity passes it (loadaccount:facebook)
            int given = params.length - contexts;
            if (!m.getName().equals(name) || given != args.length
                    && !(given == args.length + 1 && params[params.length - 1] == String.class)) {
                continue;
            }
            Object[] values = new Object[params.length];
            for (int i = 0, a = 0; i < params.length; i++) {
                Class<?> p = params[i];
                values[i] = Context.class.isAssignableFrom(p) ? top()
                        : p == int.class ? Integer.parseInt(args[a++])
                        : p == long.class ? Long.parseLong(args[a++])
                        : p == double.class ? Double.parseDouble(args[a++])
                        : p == boolean.class ? Boolean.parseBoolean(args[a++]) : a < args.length ? args[a++] : "";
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
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++, any = true) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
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
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    /** The view with this text (or the first text field) on the newest dialog that shows. */
    private View find(String text, boolean field) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View found = find(dialogs.get(i).getWindow().getDecorView(), text, field);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalStateException("no dialog shows " + (field ? "a text field" : "\"" + text + "\""));
    }

    private static View find(View view, String text, boolean field) {
        if (field ? view instanceof EditText
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, field);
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
            System.out.println("Permission dialog: " + String.join(", ",
                    next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return true;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(next.intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("Intent: " + next.intent);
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
