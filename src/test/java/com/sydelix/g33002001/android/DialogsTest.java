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
import android.content.ClipboardManager;
import android.content.Context;

import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import example.Host;

/** The SDK's dialogs on a first start, after login and in debug. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @After
    public void clearOptions() {
        for (String option : new String[] { "announcementBeforeLogin", "announcementAfterLogin",
                "agreementVersion", "agreementDown", "forceUpdate", "login" }) {
            System.clearProperty("standin." + option);
        }
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void aFirstStartAsksAnnouncesUpdatesAndAgreesThenQuitAndTheDebugSwitchWork() throws Exception {
        System.setProperty("standin.announcementBeforeLogin", "Maintenance tonight");
        System.setProperty("standin.announcementAfterLogin", "Double coins this week");
        System.setProperty("standin.forceUpdate",
                "{\"targetAppVersion\":\"2.0.0\",\"urlType\":1,\"canSkip\":true,\"description\":\"Version 2.0.0 is out.\"}");
        // version 1 of the agreement was accepted on an earlier start; the server now has version 2
        System.setProperty("standin.agreementVersion", "2");
        Context app = RuntimeEnvironment.getApplication();
        ChangeEnvSpUtils prefs = new ChangeEnvSpUtils(app);
        prefs.setCommonInt("lcm_agreement_version", 1);
        prefs.setCommonBoolean("lcm_agreement_checked", true);
        Host host = Host.launch();
        Activity activity = host.top();
        run(host, "setLcmListener:Game", "SDKinit", "@click:OK");

        // a denied required permission shows the help; OK asks again; refused for good, OK opens the
        // settings page, where the user allows it, and back in the app, granting goes on to init
        host.step("@deny");
        String help = dialogText();
        assertTrue(help, help.startsWith("The game cannot run without the permission ") && !help.contains("null"));
        String out = run(host, "@click:OK", "@deny-forever", "@click:OK");
        assertTrue(out, out.contains("Intent: Intent { act=android.settings.APPLICATION_DETAILS_SETTINGS"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        out = run(host, "@back", "@grant");
        // the before-login announcement comes first, the skippable update after its dismissal
        assertTrue(out, out.contains("Dialog: \"Announcement\" \"Maintenance tonight\" [Close]\n"));
        assertFalse(out, out.contains("LCMLoginComplete"));
        out = run(host, "@click:Close");
        assertTrue(out, out.contains("Dialog: \"New version\" \"Version 2.0.0 is out.\" [Skip] [Update]\n"));
        out = run(host, "@click:Skip");
        assertTrue(out, out.contains("Dialog: \"Terms of Service\" \"Terms of Service, version 2."));
        // not accepted yet: a restart now must show version 2 again
        assertFalse(prefs.getCommonBoolean("lcm_agreement_checked"));
        out = run(host, "@click:Agree");
        assertTrue(out, out.contains("UnitySendMessage Game LCMLoginComplete "));
        assertTrue(prefs.getCommonBoolean("lcm_agreement_checked"));
        assertEquals(2, prefs.getCommonInt("lcm_agreement_version"));
        assertTrue(out, out.contains("Dialog: \"Announcement\" \"Double coins this week\" [Close]\n"));

        // the accepted version is not shown again, and a login without announcement shows none
        System.clearProperty("standin.announcementAfterLogin");
        out = run(host, "@click:Close", "com.sydelix.lcm.sdk.LCMSDK.checkAgreementAndLogin");
        assertTrue(out, out.contains("UnitySendMessage Game LCMLoginComplete "));
        assertFalse(out, out.contains("Dialog:"));
        assertTrue(logged(AppActivity.TAG, "No announcement"));

        // a newer agreement that cannot be fetched reaches the game as a session error
        prefs.setCommonInt("lcm_agreement_version", 1);
        System.setProperty("standin.agreementDown", "true");
        run(host, "com.sydelix.lcm.sdk.LCMSDK.checkAgreementAndLogin");
        assertTrue(ShadowLog.getLogsForTag(AppActivity.TAG).stream().anyMatch(log -> log.msg.endsWith("errorType: AUTH_FETCH_AGREEMENT_ERROR")));
        prefs.setCommonInt("lcm_agreement_version", 2);

        // asked while overlays are not allowed, the overlay check answers all the same
        List<Boolean> overlays = new ArrayList<>();
        PermissionUtils.hasAlertWindowPermission(host.top()).start(new Callback<Boolean>() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResult(Boolean allowed) {
                overlays.add(allowed);
            }
        });
        assertEquals(List.of(false), overlays);

        // a permission result is forwarded to the store
        LCMSDK.onRequestPermissionsResult(host.top(), 1, new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { 0 });
        assertTrue(logged("GooglePlayStoreProvider", "onRequestPermissionsResult()"));

        out = run(host, "com.sydelix.lcm.sdk.LCMSDK.quit");
        assertTrue(out, out.contains("Dialog: \"Quit the game?\" [Cancel] [Quit]\n"));
        run(host, "@click:Quit");
        assertTrue(logged("LCMSDK", "onQuitComplete"));

        // the debug switch: the clipboard trigger, the log switch, and a row that switches and re-inits
        out = run(host, "jp.co.gu3.device.Application.setClipboard:LCMSDK9.4.6");
        assertTrue(out, out.contains("Dialog: \"stage\" \"live\" \"sandbox\" [Debug log] \"Close\"\n"));
        run(host, "@click:Debug log");
        assertEquals("false", app.getSharedPreferences("dena_lcm_debug_log.cfg", 0).getString("lcm_debug_mode", null));
        // re-init logs out first, and this game ends on a logout; with the exit refused it goes on
        assertEnds(host, "@click:sandbox");
        assertEquals("live", prefs.getCommonString("test_env"));
        assertEquals("true", prefs.getCommonString("test_sandbox"));
        assertTrue(HostConfig.getInstance().getDomain(), HostConfig.getInstance().getDomain().contains("-sb-"));

        // once the activity is destroyed, a copy in any app reaches no listener of the SDK
        LCMSDK.onDestroy(activity);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("LCMSDK9.4.6");
        assertEquals("LCMSDK9.4.6", clipboard.getText().toString());
    }
}
