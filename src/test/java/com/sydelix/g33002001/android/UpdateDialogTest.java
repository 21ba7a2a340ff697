/*
 * Runs one long test of the update flow. A forced update given through standin.forceUpdate shows
 * its dialog at SDKinit, and Update downloads the file and prints an install intent. That file
 * then serves a patch check, a resumed download and the three link types. After that, a login set
 * to 410 asks for an activation code, and a denied phone permission leads to a help dialog whose
 * Exit ends the app. The steps share one target file on disk, so their order matters.
 */
package com.sydelix.g33002001.android;

import static com.sydelix.g33002001.android.Steps.assertEnds;
import static com.sydelix.g33002001.android.Steps.dialogText;
import static com.sydelix.g33002001.android.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.update.LCMUpdateDialog;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.update.MD5;

import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Host;

/** A start that must update first, its download and link types; activation; Exit on a permission's help. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @After
    public void clearOptions() {
        System.clearProperty("standin.forceUpdate");
        System.clearProperty("standin.login");
    }

    /** Shows the update dialog of another update and presses Update. */
    private static String update(Host host, String version, String url, int urlType, String md5) throws Exception {
        // Builds a fresh updater for the given version, URL, link type and MD5 and shows its
        // dialog, then returns everything printed while Update is clicked.
        new LCMUpdater(host.top(), version, url, false, urlType, md5, "Version " + version, "", "").showDefaultUI();
        return run(host, "@click:Update");
    }

    @Test
    public void aForcedUpdateDownloadsChecksAndInstallsOrOpensItsPage() throws Exception {
        System.setProperty("standin.forceUpdate",
                "{\"targetAppVersion\":\"2.0.0\",\"urlType\":1,\"canSkip\":false,\"description\":\"Version 2.0.0 is out.\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        Host host = Host.launch();
        // run captures System.out, where the host prints dialogs, toasts and intents as lines.
        String out = run(host, "setLcmListener:Game", "SDKinit");
        assertTrue(out, out.contains("Dialog: \"New version\" \"Version 2.0.0 is out.\" [Update]\n"));
        out = run(host, "@click:Update");
        Activity top = host.top();
        // The progress text reads 100% once the forced update's download has finished.
        assertEquals("100%", LCMUpdateDialog.getInstance(top).getPercentTextView().getText().toString());
        assertTrue(out, out.contains("Intent: Intent { act=android.intent.action.VIEW dat=file:///... "
                + "typ=application/vnd.android.package-archive"));

        String url = HostConfig.getInstance().getDomain() + "/update/2.0.0.apk";
        // a download cut short goes on from where its file ends
        String path = new LCMUpdater(top, "2.0.0", url, false, 1, "", "", "", "").getTargetFilePath();
        // Checksum of the file the forced update just downloaded; later calls pass it as the
        // matching MD5.
        String md5 = MD5.fileCheckSum(path);
        // a patch is checked against its own MD5; one already downloaded is reported on the main thread
        LCMUpdater patch = new LCMUpdater(top, "2.0.0", url, false, 1, "00000000000000000000000000000000", "", url, md5);
        Thread[] reported = new Thread[1];
        LCMUpdater.ProcessChangeListener listener = new LCMUpdater.ProcessChangeListener() {
            public void onProcessChange(long totalSize, long currentSize) {
                reported[0] = Thread.currentThread();
            }

            public void onError(LCMError error) {
            }
        };
        patch.download(listener);
        host.settle();
        assertTrue(patch.checkMd5());
        // Cleared so the second download shows on which thread its listener ran.
        reported[0] = null;
        patch.download(listener);
        host.settle();
        assertEquals(Looper.getMainLooper().getThread(), reported[0]);
        // Cutting the file to 100000 bytes leaves a partial download for the next update to
        // continue.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(100000);
        }
        assertTrue(update(host, "2.0.0", url, 1, md5).contains("typ=application/vnd.android.package-archive"));
        // The same update with the other MD5 argument must not print an install intent.
        assertFalse(update(host, "2.0.0", url, 1, "00000000000000000000000000000000").contains("Intent:"));
        // Version 3.0.0's download must end in the failure toast rather than an intent.
        out = update(host, "3.0.0", HostConfig.getInstance().getDomain() + "/update/3.0.0.apk", 1, "");
        assertTrue(out, out.contains("Toast: The download failed. Please try again.\n"));
        // Link type 0 opens a market: page and link type 2 an https: page instead of downloading.
        out = update(host, "2.0.0", url, 0, "");
        assertTrue(out, out.contains("Intent: Intent { act=android.intent.action.VIEW dat=market:"));
        out = update(host, "2.0.0", url, 2, "");
        assertTrue(out, out.contains("Intent: Intent { act=android.intent.action.VIEW dat=https:"));

        // the activation the login asks for: every code is refused
        System.setProperty("standin.login", "410");
        out = run(host, "login");
        assertTrue(out, out.contains("Dialog: \"Activation\" \"Enter your activation code to start playing.\" <Activation code> [OK]\n"));
        // The typed code goes through the dialog's OK; the output must hold the refusal toast and
        // no LCMLoginComplete line.
        out = run(host, "@type:ABC123", "@click:OK");
        assertTrue(out, out.contains("Toast: This activation code is not valid.\n"));
        assertFalse(out, out.contains("LCMLoginComplete"));

        // a required permission taken back and denied again: Exit on its help ends the app
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // After SDKinit and OK, the @deny step refuses the permission again, which brings up the
        // help dialog naming the Phone permission.
        run(host, "SDKinit", "@click:OK");
        host.step("@deny");
        assertTrue(dialogText().contains("permission Phone."));
        // assertEnds refuses System.exit and passes only if exactly one exit with status 0 was
        // asked for.
        assertEnds(host, "@click:Exit");
    }
}
