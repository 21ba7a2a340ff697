/*
 * Checks that LCMAgreementTask.fetchAgreement returns the text of the requested version. It sets
 * the standin.agreementVersion property and starts StandIn. It then calls fetchAgreement from a
 * Robolectric activity and waits until the listener fills answer. Finally it reads the version and
 * the content from answer.
 */
package com.sydelix.lcm.sdk.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.sdk.LCMError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCMAgreementTaskTest {
    /**
     * Stays null until a listener callback runs. onError stores an empty object so the wait still
     * ends, and the getInt below then fails with a JSONException.
     */
    private JSONObject answer;

    @Test
    public void fetchAgreementGetsTheTextOfTheVersion() throws Exception {
        StandIn.start();
        System.setProperty("standin.agreementVersion", "3");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LCMAgreementTask.getInstance(activity).fetchAgreement(3, new LCMAgreementTask.FetchAgreementListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    answer = response;
                }

                @Override
                public void onError(LCMError error) {
                    answer = new JSONObject();
                }
            });
            StandIn.waitFor(() -> answer != null);
        } finally {
            // Cleared in finally so the version setting cannot reach other tests, even when the
            // wait throws.
            System.clearProperty("standin.agreementVersion");
        }
        assertEquals(3, answer.getInt("agreementVersion"));
        assertTrue(answer.getString("agreementContent").contains("version 3"));
    }
}
