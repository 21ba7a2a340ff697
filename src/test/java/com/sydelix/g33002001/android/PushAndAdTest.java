/*
 * One Robolectric test logs in once with four ad providers enabled through the standin.advs
 * property. It checks the calls each ad library records in its events list at init, at login, on
 * an extra event and on pause and resume. It then delivers push messages in front, which reach the
 * game at once, and while paused, when the message is shown as a notification and stored in
 * LCMDBHelper until resume hands it on. Steps.received gives the game's messages, and the @After
 * method clears the property for later tests.
 */
package com.sydelix.g33002001.android;

import static com.sydelix.g33002001.android.Steps.received;
import static com.sydelix.g33002001.android.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.advertisementprovider.AdvertisementProvider;
import com.sydelix.lcm.common.LCMDBHelper;
import com.sydelix.lcm.pushmessageprovider.gcm.GCMPushMessageProvider;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tune.Tune;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import example.Host;
import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;

/** Push messages and ad tracking after one login (LCMSDK inits once per JVM). */
@RunWith(RobolectricTestRunner.class)
public class PushAndAdTest {
    /**
     * The step that delivers a GCM message; the message fields follow the comma as key=value pairs
     * joined by "&".
     */
    private static final String GCM = "com.google.android.gms.gcm.GcmReceiver.deliver:100000000001,";

    @After
    public void clearOptions() {
        System.clearProperty("standin.advs");
    }

    @Test
    public void pushMessagesReachTheGameAndTheAdProvidersGetTheirParamsAndEvents() throws Exception {
        // Four providers are enabled, so each of the libraries checked below records its own init.
        System.setProperty("standin.advs", "metaps,adbrix,fox,TalkingData");
        Host host = Host.launch();
        run(host, "setLcmListener:Game", "setEventListenerName:Pay", "SDKinit", "@click:OK", "@grant");
        Context app = host.top().getApplicationContext();
        String name = app.getPackageName();
        // Tune's init carries the package name, then a 6-character and a 32-character value of
        // word characters.
        assertTrue(Tune.events.get(0), Tune.events.get(0).matches("init " + name + " \\w{6} \\w{32}"));
        assertEquals(List.of("startApplication " + name, "setDeferredLinkListener"), IgawCommon.events.subList(0, 2));
        assertEquals("sendConversion " + name + " default", AdManager.events.get(0));
        assertTrue(TalkingDataAppCpa.events.get(0).matches("init " + name + " \\w{32} GOOGLE"));
        // TalkingData records the login right after its init.
        assertEquals("onLogin 100001", TalkingDataAppCpa.events.get(1));
        // an ad entry without advParams: the providers start with empty ids
        AdvertisementProvider.getInstance(host.top(), "TalkingData").init(host.top(), new JSONObject());
        // An empty entry gives TalkingData the package name and two empty ids, hence the two
        // trailing spaces.
        assertEquals("init " + name + "  ", TalkingDataAppCpa.events.get(TalkingDataAppCpa.events.size() - 1));
        // a phone that keeps its device id from apps: Tune still gets the rest
        Tune.events.clear();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Read-phone-state access is withdrawn only around the metaps init and restored right
        // after, so later steps run with it.
        phone.setReadPhoneStatePermission(false);
        AdvertisementProvider.getInstance(host.top(), "metaps").init(host.top(), new JSONObject());
        phone.setReadPhoneStatePermission(true);
        assertTrue(Tune.events.toString(), Tune.events.stream().anyMatch(event -> event.startsWith("setMacAddress ")));
        // the token goes to /notification/token from a thread of its own
        StandIn.waitFor(() -> ShadowLog.getLogsForTag("LCMSDK").stream().anyMatch(log -> log.msg.startsWith("UploadDeviceToken success")));

        host.step("com.sydelix.lcm.sdk.LCMSDK.setExtra:LevelUp,{\"roleLevel\":5}");
        // The LevelUp extra reaches adbrix as custom cohort COHORT_1, with the JSON passed through
        // unchanged.
        assertEquals(List.of("setCustomCohort COHORT_1 {\"roleLevel\":5}"), IgawAdbrix.events);

        // the listener that the push provider holds can be logged
        assertTrue(String.valueOf(GCMPushMessageProvider.getPushMessageListener()).contains("PushMessageProvider"));
        // Earlier messages are read and dropped here, so the assertion below sees only the push.
        received();
        host.step(GCM + "message=Stamina is full&extras=stamina");
        // The message and extras fields come out as msg and extra in the remoteMessage JSON.
        assertEquals(List.of("Game remoteMessage {\"msg\":\"Stamina is full\",\"extra\":\"stamina\"}"), received());

        // The event lists are emptied so that only what pause and resume record is checked.
        IgawCommon.events.clear();
        Tune.events.clear();
        AnalyticsManager.events.clear();
        host.step("@pause");
        received();
        host.step(GCM + "message=A gift came&extras=gift");
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("A gift came", shadowOf(shown.get(0)).getContentText());
        assertEquals(1, new LCMDBHelper(app).selectAll().size());
        // While paused, the push becomes a notification and one stored row, and the game gets
        // nothing.
        assertEquals(List.of(), received());
        // back in front (the notification tapped), the logged-in app hands it on
        host.step("@resume");
        assertTrue(received().contains("Game remoteMessage {\"msg\":\"A gift came\",\"extra\":\"gift\"}"));
        // On resume the stored message goes to the game and its row is deleted.
        assertEquals(0, new LCMDBHelper(app).selectAll().size());
        assertTrue(IgawCommon.events.containsAll(List.of("endSession", "startSession")));
        assertTrue(Tune.events.contains("measureSession"));
        // Resume also restarts the sessions of IgawCommon, Tune and the analytics manager.
        assertEquals(List.of("sendStartSession " + name), AnalyticsManager.events);
    }
}
