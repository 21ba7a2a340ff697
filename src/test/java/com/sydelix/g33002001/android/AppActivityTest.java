package com.sydelix.g33002001.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sydelix.lcm.LCMApplication;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import example.Host;

/** Jobs 1-3, 9, 18-20: AppActivity as Unity calls it, from start to logout. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The messages the game got since the last call. */
    static List<String> received() {
        List<String> messages = new ArrayList<>(UnityPlayer.messages);
        UnityPlayer.messages.clear();
        return messages;
    }

    static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Runs a step that ends the process, with System.exit refused for the test's sake. */
    static void assertEnds(Host host, String step) throws Exception {
        SecurityManager before = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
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

    @Test
    public void initAsksForPermissionsLogsInKeepsTheSessionAndLogsOut() throws Exception {
        Host host = Host.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LCMApplication);
        assertSame(AppActivity.getInstance(), host.top());

        host.step("setLcmListener:Game");
        host.step("setEventListenerName:Pay");
        host.step("SDKinit");
        assertTrue(dialogText().contains("추가 리소스"));
        assertEquals(List.of(), received());
        host.step("@click:OK");
        host.step("@grant");
        List<String> login = received();
        String complete = login.get(0);
        assertTrue(complete, complete.matches("Game LCMLoginComplete [-0-9a-f]+#user#\\{\"userId\":\"\\d+\",\"storeType\":\"GOOGLE\"}#decodedAccessToken##storetype#GOOGLE"));
        assertTrue(login.toString(), login.contains("Game LCMIsShowMoney 1") && login.contains("Game setLMoney 0"));

        host.step("login");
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
        String token = updates.get(updates.size() - 2).split(" ")[2].split("#")[0];
        assertEquals("Game LCMLoginComplete " + token + user.substring(0, user.indexOf("#storetype#")), info);

        host.step("startPayment:no_such_bundle");
        host.step("openPlayerCenter");
        assertEquals(List.of("Pay __PaymentKit__OnPurchaseFailed PurchaseFailed"), received());

        assertEnds(host, "logout");
    }
}
