/*
 * One Robolectric test covers the bundle list, the balance and order tracks after a login. The
 * standin.freeBalance and standin.showBalance system properties set a free balance of 25 and hide
 * the balance. The @After method clears them, so later tests in the same JVM do not see them.
 */
package com.sydelix.g33002001.android;

import static com.sydelix.g33002001.android.Steps.received;
import static com.sydelix.g33002001.android.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.store.googleplay.GooglePlayStoreProvider;
import com.sydelix.lcm.store.googleplay.track.TrackTask;
import com.sydelix.lcm.track.TrackManager;
import com.sydelix.lcm.track.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Host;

/**
 * The bundle list, the balance and order tracks. One test: LCMSDK inits once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

    @After
    public void clearOptions() {
        System.clearProperty("standin.freeBalance");
        System.clearProperty("standin.showBalance");
    }

    @Test
    public void bundlesBalanceAndTracksAfterLogin() throws Exception {
        System.setProperty("standin.freeBalance", "25");
        System.setProperty("standin.showBalance", "false");
        Host host = Host.launch();
        run(host, "setLcmListener:Game", "setEventListenerName:Pay", "SDKinit", "@click:OK", "@grant");
        // With the balance hidden, LCMIsShowMoney arrives with an empty value, which is why the
        // expected message ends in a space.
        assertTrue(received().contains("Game LCMIsShowMoney "));

        // the named bundles, in the list's order
        host.step("getPayItemList:lcoin_300#lcoin_60#lcoin_1,2");
        // Across both calls exactly one update message arrives, holding lcoin_60 and then
        // lcoin_300; lcoin_1 is not among the products.
        host.step("getPayItemList:lcoin_60,0");
        assertEquals(List.of("Pay __PaymentKit__OnUpdateProductDetails {\"products\":["
                + "{\"id\":\"lcoin_60\",\"localizedTitle\":\"60 L\",\"localizedPrice\":\"₩1200\",\"localizedDescription\":\"60 L coins\",\"price\":1200.0},"
                + "{\"id\":\"lcoin_300\",\"localizedTitle\":\"300 L\",\"localizedPrice\":\"₩5900\",\"localizedDescription\":\"300 L coins\",\"price\":5900.0}]}"),
                received());

        // the balance: paid plus free
        host.step("updateMoney");
        // The balance is 25, the same as the free balance, so the paid part here adds nothing.
        assertEquals(List.of("Game setLMoney 25"), received());

        // order tracks: the session ran out, the server refuses the tracks; they are kept and go at the next login
        LCMApplication app = (LCMApplication) RuntimeEnvironment.getApplication();
        // The token "expired" makes the server refuse both tracks below.
        app.setAccessToken("expired");
        TrackManager.track(app, "L-createOrder", null, "t1", new JSONObject());
        TrackTask.getInstance(host.top(), HostConfig.getInstance().getDomain())
                .trackOnGoingPurchase("storePurchase", null, "t1", new JSONObject());
        // Settling lets the refused uploads finish before the stored tracks are counted.
        host.settle();
        // The store keeps its tracks under "lcm_track" followed by the current credential.
        String storeKey = "lcm_track" + GooglePlayStoreProvider.getCredential();
        com.sydelix.lcm.store.googleplay.util.PreferencesUtils store = new com.sydelix.lcm.store.googleplay.util.PreferencesUtils(app);
        // One refused track is kept in the app's set and one in the store's.
        assertEquals(1, PreferencesUtils.getStringSet(app, TrackManager.getPreferencesKey()).size());
        assertEquals(1, store.getCommonStringSet(storeKey).size());
        host.step("login");
        assertTrue(PreferencesUtils.getStringSet(app, TrackManager.getPreferencesKey()).isEmpty());
        // After login both are sent: the app's set is left empty, while the store's key is removed
        // altogether and reads back as null.
        assertNull(store.getCommonStringSet(storeKey));
    }
}
