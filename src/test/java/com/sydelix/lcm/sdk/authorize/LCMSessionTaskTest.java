/*
 * Checks LCMSessionTask in three ways. createSession must give the same user id for the same
 * credential and a different one for another credential. updateSession must keep the current
 * token's user. Refused logins, picked per case through the standin.login property, must reach the
 * listener as VolleyErrors whose status and message Utils.getErrorMsgFromVolleyError reads.
 */
package com.sydelix.lcm.sdk.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.common.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LCMSessionTaskTest {
    private final String account = UUID.randomUUID().toString();

    @Test
    public void createSessionKeepsTheUserOfTheAccount() throws Exception {
        long userId = Answer.login(account);
        // Answer.login clears VolleyManager's instance each time, so this second session is
        // created afresh with the same credential.
        assertEquals(userId, Answer.login(account));
        assertNotEquals(userId, Answer.login(account + "2"));
    }

    @Test
    public void updateSessionRenewsTheSessionOfTheToken() throws Exception {
        long userId = Answer.login(account);
        Answer answer = new Answer();
        LCMSessionTask.getInstance(RuntimeEnvironment.getApplication()).updateSession("update", answer);
        assertEquals(userId, ((JSONObject) answer.await()[0]).getJSONObject("userInfo").getLong("userId"));
    }

    /** The status and message LCMSDK reads for the session errors; 410 refuses every code. */
    @Test
    public void refusedLoginsCarryTheirStatusAndBody() throws Exception {
        StandIn.start();
        // Each row holds the property value and the expected status, and for 409 also the expected
        // message. For example, {"409-permanent","409","1"} expects status 409 and message "1".
        // The 410 row instead has its message parsed as JSON.
        String[][] cases = {{"403", "403"}, {"409-temporary", "409", "0"}, {"409-permanent", "409", "1"}, {"410", "410"}};
        try {
            for (String[] c : cases) {
                System.setProperty("standin.login", c[0]);
                Answer answer = new Answer();
                LCMSessionTask.getInstance(RuntimeEnvironment.getApplication()).createSession("{\"credential\":\"x\"}",
                        new JSONObject().put("activeCodeM", "CODE1"), answer);
                answer.await();
                assertEquals(Integer.parseInt(c[1]), answer.error.networkResponse.statusCode);
                String message = Utils.getErrorMsgFromVolleyError(answer.error);
                if (c.length > 2) {
                    assertEquals(c[2], message);
                } else if (c[1].equals("410")) {
                    JSONObject activation = new JSONObject(message);
                    assertEquals("activation code CODE1 is not valid", activation.getString("err_msg"));
                    // Only has to parse: getString throws if layout_json is not a JSON object with
                    // a content field.
                    new JSONObject(activation.getString("layout_json")).getString("content");
                }
            }
        } finally {
            System.clearProperty("standin.login");
        }
    }
}
