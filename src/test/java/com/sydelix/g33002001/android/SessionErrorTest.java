/*
 * Drives AppActivity through Host with every needed permission granted. With the login option at
 * 403, SDKinit must show the retry dialog and send the game no message. Once the option is
 * 409-temporary, accepting the retry must show the frozen-account text. exitSDK must then end the
 * app with status 0 and finish the activity.
 */
package com.sydelix.g33002001.android;

import static com.sydelix.g33002001.android.Steps.assertEnds;
import static com.sydelix.g33002001.android.Steps.dialogText;
import static com.sydelix.g33002001.android.Steps.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Host;

/**
 * Init straight away when the permissions are granted; session errors: a failed login is
 * retried silently once, then on the user's word; a frozen account; exitSDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorTest {

    /**
     * Runs after each test so the login option, a system property, does not stay set for later
     * tests in the same JVM.
     */
    @After
    public void clearOptions() {
        System.clearProperty("standin.login");
    }

    @Test
    public void aFailedLoginIsRetriedThenAFrozenAccountSeesTheFreezeDialog() throws Exception {
        System.setProperty("standin.login", "403");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        Host host = Host.launch();
        host.step("setLcmListener:Game");
        host.step("SDKinit");
        assertEquals("네트워크가 불안정합니다. 다시 시도하시겠습니까?", dialogText());
        // received also empties UnityPlayer.messages, so any later read sees only newer messages.
        assertEquals(List.of(), received());

        // Set before the click, so the retried login gets this answer.
        System.setProperty("standin.login", "409-temporary");
        host.step("@click:네");
        assertTrue(dialogText(), dialogText().endsWith("Status: frozen for a while"));
        assertEnds(host, "exitSDK");
        assertTrue(AppActivity.getInstance().isFinishing());
    }
}
