/*
 * Robolectric tests that drive AppActivity through example.Host steps, as Unity would call it.
 * They check the messages the game receives, read through Steps.received, along with dialogs and
 * views. The first test runs one session from init to logout. The second hides the splash twice
 * from a thread other than the main one.
 */
package com.sydelix.g33002001.android;

import static com.sydelix.g33002001.android.Steps.assertEnds;
import static com.sydelix.g33002001.android.Steps.dialogText;
import static com.sydelix.g33002001.android.Steps.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMInitializer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Host;

/** AppActivity as Unity calls it, from start to logout. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void initAsksForPermissionsLogsInKeepsTheSessionAndLogsOut() throws Exception {
        Host host = Host.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LCMApplication);
        // The activity that AppActivity registers as its instance is the one on top of the host.
        assertSame(AppActivity.getInstance(), host.top());

        host.step("setLcmListener:Game");
        host.step("setEventListenerName:Pay");
        host.step("SDKinit");
        assertTrue(dialogText().contains("추가 리소스"));
        // Until the dialog is confirmed and the permission granted, nothing reaches the game.
        assertEquals(List.of(), received());
        host.step("@click:OK");
        host.step("@grant");
        List<String> login = received();
        String complete = login.get(0);
        // The login message carries a token made of hex digits and dashes, then "#user#" with a
        // JSON holding a numeric userId and storeType GOOGLE, an empty decodedAccessToken, and
        // storetype GOOGLE.
        assertTrue(complete, complete.matches("Game LCMLoginComplete [-0-9a-f]+#user#\\{\"userId\":\"\\d+\",\"storeType\":\"GOOGLE\"}#decodedAccessToken##storetype#GOOGLE"));
        assertTrue(login.toString(), login.contains("Game LCMIsShowMoney 1") && login.contains("Game setLMoney 0"));

        host.step("login");
        // The tail from "#user#" on names the user, so a second login must end with the same text.
        String user = complete.substring(complete.indexOf("#user#"));
        assertTrue(received().get(0).endsWith(user));

        host.step("getSDKLoginInfo");
        assertEquals(List.of(), received());
        host.step("@pause");
        host.step("@resume");
        List<String> updates = received();
        assertTrue(updates.toString(), updates.get(updates.size() - 2).endsWith(user));
        host.step("getSDKLoginInfo");
        String info = received().get(0);
        // For "Game LCMLoginComplete ab-12#user#...", splitting on spaces gives "ab-12#user#..."
        // as the third part, and its first "#" field, "ab-12", is the token.
        String token = updates.get(updates.size() - 2).split(" ")[2].split("#")[0];
        // getSDKLoginInfo answers with that token and the user part only up to "#storetype#".
        assertEquals("Game LCMLoginComplete " + token + user.substring(0, user.indexOf("#storetype#")), info);

        host.step("startPayment:no_such_bundle");
        host.step("openPlayerCenter");
        // Only the unknown bundle produces a message, PurchaseFailed to the Pay listener;
        // openPlayerCenter adds none.
        assertEquals(List.of("Pay __PaymentKit__OnPurchaseFailed PurchaseFailed"), received());

        assertEnds(host, "logout");
    }

    @Test
    public void theSplashHiddenTwiceFromTheGamesThreadGoesOnce() throws Exception {
        Activity activity = Host.launch().top();
        ImageView splash = new ImageView(activity);
        activity.addContentView(splash, new ViewGroup.LayoutParams(-1, -1));
        LCMInitializer initializer = new LCMInitializer(activity, null, null, splash);
        Thread game = new Thread(() -> {
            initializer.hideSplash();
            initializer.hideSplash();
        });
        game.start();
        game.join();
        // Idling the main looper runs the work posted by hideSplash, so the splash must have no
        // parent afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.getParent());
    }
}
