package com.sydelix.g33002001.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.socialprovider.cellphone.cellphone.MobileLinkDialog;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/**
 * Links, unlinks, loads, user ids and the cellphone link after one login: the SDK's HTTP client keeps the
 * first Application it sees, so they share one test.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountTest {
    private Host host;

    @Test
    public void linkUnlinkLoadAndUserIds() throws Exception {
        host = Host.launch();
        answer("setLcmListener:Game SDKinit @click:OK @grant", "setLMoney");
        Activity activity = host.top();

        // Facebook's stand-in user is linked, unlinked and linked again
        assertEquals("linktype is not exists", answer("link:twitter", "LCMLink"));
        assertEquals("true", answer("link:facebook", "LCMLink"));
        assertEquals("true", answer("unlink", "LCMUnlink"));
        // an unlinked account loads no one
        assertEquals("false", answer("loadaccount:facebook,", "LCMLoad"));
        assertEquals("linktype is not exists", answer("loadaccount:twitter,", "LCMLoad"));
        assertEquals("true", answer("linkFacebook", "LCMLink"));
        // a phone number links with the code that its SMS brought, not with another code
        host.step("link:cellphone");
        host.step("@type:5550100");
        host.step("@click:Get code");
        assertEquals("true", answer("@sms @click:Link", "LCMLink"));
        host.step("link:cellphone");
        host.step("@type:5550199");
        MobileLinkDialog.setCode("654321");
        assertEquals("400", answer("@click:Link", "LCMLink"));

        // a new user of the store account; it loads the first user by its one-time code
        long first = AppActivity.mUser.getUserId();
        List<Object> got = new ArrayList<>();
        AppActivity.mUser.getLinkInfo(activity, (list, error) -> got.addAll(list));
        StandIn.waitFor(() -> !got.isEmpty());
        String code = null;
        for (Object info : got) {
            code = "oneTimeCode".equals(((SocialInfo) info).getSocialType()) ? ((SocialInfo) info).getSocialAccount() : code;
        }
        long second = changeUser(u -> LCMSDK.resetUser(activity, u::onComplete));
        assertNotEquals(first, second);
        got.clear();
        LCMSDK.getAllUserIds(activity, (ids, error) -> got.addAll(ids));
        StandIn.waitFor(() -> got.size() == 2);
        assertEquals("[{lid:" + first + ", status:0}, {lid:" + second + ", status:1}]", got.toString());
        assertTrue(answer("loadaccount:oneTimeCode," + code, "LCMLoad")
                .contains("#user#{\"userId\":\"" + first + "\",\"storeType\":\"GOOGLE\"}"));
        assertEquals(second, changeUser(u -> LCMSDK.switchUser(activity, String.valueOf(second), u::onComplete)));
    }

    private interface Change {
        void start(LCMSDK.OnResetUserComplete done);
    }

    /** Runs a user change and gives the new user's id. */
    private static long changeUser(Change change) throws Exception {
        Object[] after = new Object[2];
        change.start((oldUser, newUser, token, error) -> {
            after[0] = newUser;
            after[1] = error;
        });
        StandIn.waitFor(() -> after[0] != null || after[1] != null);
        assertNull(after[1]);
        return ((User) after[0]).getUserId();
    }

    /** Runs the steps and gives the message of the game's first new call of this method. */
    private String answer(String steps, String method) throws Exception {
        int seen = UnityPlayer.messages.size();
        for (String step : steps.split(" ")) {
            host.step(step);
        }
        String[] found = new String[1];
        StandIn.waitFor(() -> {
            for (int i = seen; found[0] == null && i < UnityPlayer.messages.size(); i++) {
                String line = UnityPlayer.messages.get(i);
                found[0] = line.startsWith("Game " + method + " ") ? line.substring(method.length() + 6) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
