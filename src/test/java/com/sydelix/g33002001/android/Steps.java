package com.sydelix.g33002001.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import example.Host;

/** Steps of the tests that drive AppActivity through Host. */
public final class Steps {
    private Steps() {
    }

    /** Runs the steps and returns what the start command prints for them. */
    public static String run(Host host, String... steps) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            for (String step : steps) {
                host.step(step);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    /** The messages the game got since the last call. */
    public static List<String> received() {
        List<String> messages = new ArrayList<>(UnityPlayer.messages);
        UnityPlayer.messages.clear();
        return messages;
    }

    /** The message of the newest dialog. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs a step that ends the process, with System.exit refused for the test's sake. */
    public static void assertEnds(Host host, String step) throws Exception {
        List<Integer> exits = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            host.step(step);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(step + " ends the app", List.of(0), exits);
    }

    /** The user denies the permission asked for last (the system would ask again) and sees the help. */
    public static String deny(Host host) throws Exception {
        Activity top = host.top();
        ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        shadowOf(top.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { PackageManager.PERMISSION_DENIED });
        shadowOf(top).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer);
        host.settle();
        return dialogText();
    }
}
