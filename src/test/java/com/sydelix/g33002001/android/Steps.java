package com.sydelix.g33002001.android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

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
}
