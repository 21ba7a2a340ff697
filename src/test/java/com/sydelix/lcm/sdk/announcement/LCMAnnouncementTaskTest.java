/*
 * Checks LCMAnnouncementTask.checkAnnouncement with and without an announcement, which is set
 * through the standin.announcementAfterLogin property. check() makes the call from a fresh
 * Robolectric activity and waits until a listener callback fills answer. Each test then reads the
 * announcement from that answer.
 */
package com.sydelix.lcm.sdk.announcement;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.sdk.LCMError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCMAnnouncementTaskTest {
    private JSONObject answer;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() {
        // Cleared after every test so the message set by one test does not give the other test an
        // announcement.
        System.clearProperty("standin.announcementAfterLogin");
    }

    private void check() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LCMAnnouncementTask.getInstance(activity).checkAnnouncement(new LCMAnnouncementTask.CheckAnnouncementListener() {
            @Override
            public void onSuccess(JSONObject response) {
                answer = response;
            }

            @Override
            public void onError(LCMError error) {
                // An error still sets answer so the wait in check() ends; with an empty object,
                // the first test's getString throws.
                answer = new JSONObject();
            }
        });
        StandIn.waitFor(() -> answer != null);
    }

    @Test
    public void checkAnnouncementGetsTheServersAnnouncement() throws Exception {
        System.setProperty("standin.announcementAfterLogin", "Maintenance at 3:00");
        check();
        // layoutJson holds a JSON document as a string, so it is parsed a second time to reach its
        // content field.
        assertEquals("Maintenance at 3:00", new JSONObject(answer.getString("layoutJson")).getString("content"));
        assertEquals(1, answer.getInt("canSkip"));
    }

    @Test
    public void withoutAnnouncementTheAnswerHasNoId() throws Exception {
        check();
        assertEquals(-1, answer.optInt("announcementId", -1));
    }
}
