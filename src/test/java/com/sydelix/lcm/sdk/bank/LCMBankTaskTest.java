/*
 * Tests LCMBankTask's wallet and purchase calls. setUp logs in a GOOGLE account through
 * LCMSessionTask and stores its token and user on the LCMApplication. Every callback, whatever its
 * listener type, writes into the single answer array. await waits for that array and then clears
 * it, so a test can make calls one after another without leftover results. Orders come from
 * createOrder, and their transactionId is passed to notify, repay or recovery along with a store
 * result built by purchased.
 */
package com.sydelix.lcm.sdk.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.authorize.LCMSessionTask;
import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;
import com.sydelix.lcm.sdk.user.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LCMBankTaskTest {
    private Activity activity;
    private LCMBankTask task;
    /**
     * Index 0 holds the main value or the error. When an error comes back, the cast at index 0
     * fails with a ClassCastException instead of passing.
     */
    private Object[] answer;

    private final LCMBankTask.OnNotifyListener notifyListener = new LCMBankTask.OnNotifyListener() {
        @Override
        public void onComplete(int paidBalance, int freeBalance, String orderStatus, String memo) {
            // freeBalance is dropped. Index 0 is the paid balance, 1 the order status and 2 the
            // memo, as the notify tests read them.
            answer = new Object[] {paidBalance, orderStatus, memo};
        }

        @Override
        public void onError(LCMError error) {
            answer = new Object[] {error};
        }
    };

    /** Logs a store account in as the app does and keeps the session on the application. */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LCMSessionTask.getInstance(activity).createSession("{\"loginMethod\":\"GOOGLE\",\"credential\":\"bank-test\"}",
                new JSONObject(), new LCMSessionTask.OnSessionListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        answer = new Object[] {response};
                    }

                    @Override
                    public void onError(VolleyError error) {
                        answer = new Object[] {error};
                    }
                });
        // await clears answer, so the task calls made in the tests start with no result set.
        JSONObject session = (JSONObject) await()[0];
        LCMApplication application = (LCMApplication) activity.getApplication();
        application.setAccessToken(session.getString("accessToken"));
        // The track test builds its preference key from the current user's id, so the user must be
        // set here as well as the token.
        application.setUser(User.parseFromJson(session.getJSONObject("userInfo").toString()));
        task = LCMBankTask.getInstance(activity);
    }

    private Object[] await() throws Exception {
        StandIn.waitFor(() -> answer != null);
        Object[] got = answer;
        // Clearing lets the next call's wait block until its own callback runs; otherwise the old
        // result would end that wait at once.
        answer = null;
        return got;
    }

    private JSONObject createOrder() throws Exception {
        task.createOrder("lcoin_60", "1", "memo1", new LCMBankTask.OnCreateOrder() {
            @Override
            public void onComplete(JSONObject order) {
                answer = new Object[] {order};
            }

            @Override
            public void onError(LCMError error) {
                answer = new Object[] {error};
            }
        });
        return (JSONObject) await()[0];
    }

    private int paidBalance() throws Exception {
        // The error argument is ignored, so a failed query yields a null wallet and getPaidBalance
        // throws.
        task.getCurrentBalance((wallet, error) -> answer = new Object[] {wallet});
        return ((Wallet) await()[0]).getPaidBalance();
    }

    /** What the Google store gives for a purchase of lcoin_60 made for the order. */
    private static JSONObject purchased(String transactionId) throws Exception {
        // The payload is the order's transactionId, so each store result names the order it was
        // made for.
        return new JSONObject().put("purchaseState", 0).put("productId", "lcoin_60").put("developerPayload", transactionId);
    }

    @Test
    public void getVCBundlesListsTheStoreSkus() throws Exception {
        task.getVCBundles(new LCMBankTask.OnGetVCBundles() {
            @Override
            public void onComplete(List<VCBundle> vcBundles) {
                answer = new Object[] {vcBundles};
            }

            @Override
            public void onError(LCMError error) {
                answer = new Object[] {error};
            }
        });
        VCBundle first = ((List<VCBundle>) await()[0]).get(0);
        assertEquals("lcoin_60", first.getSku());
        assertEquals(60, first.getValue());
    }

    @Test
    public void notifyOfAPurchaseCreditsTheBalanceOnce() throws Exception {
        int before = paidBalance();
        JSONObject order = createOrder();
        assertEquals(0, order.getInt("lidWhite"));
        String transactionId = order.getString("transactionId");
        task.notify(transactionId, 0, purchased(transactionId), notifyListener);
        // The first notify adds 60, the value getVCBundles reports for lcoin_60; a balance of 100
        // becomes 160.
        assertEquals(before + 60, await()[0]);
        // Sending the same notify again must not credit twice. The balance stays at before + 60,
        // and the order's status and memo come back.
        task.notify(transactionId, 0, purchased(transactionId), notifyListener);
        Object[] again = await();
        assertEquals(before + 60, again[0]);
        assertEquals("0200", again[1]);
        assertEquals("memo1", again[2]);
    }

    @Test
    public void notifyWithoutAPaidStoreResultCreditsNothing() throws Exception {
        int before = paidBalance();
        String transactionId = createOrder().getString("transactionId");
        // A store result carrying only payType and an error message gives status 0203 and leaves
        // the balance unchanged.
        task.notify(transactionId, 0, new JSONObject().put("payType", "GOOGLE").put("errorMsg", "unpaid"), notifyListener);
        Object[] got = await();
        assertEquals("0203", got[1]);
        assertEquals(before, got[0]);
        transactionId = createOrder().getString("transactionId");
        // Status 2 with no store result at all is answered with 2202.
        task.notify(transactionId, 2, null, notifyListener);
        assertEquals("2202", await()[1]);
    }

    @Test
    public void repayPaysAStorePurchaseNeverConsumed() throws Exception {
        String transactionId = createOrder().getString("transactionId");
        // repay takes one object holding the order's transactionId, the status and the store
        // result as payInfo.
        task.repay(new JSONObject().put("transactionId", transactionId).put("status", 0).put("payInfo", purchased(transactionId)),
                notifyListener);
        assertEquals("0200", await()[1]);
    }

    @Test
    public void recoveryPaysTheListedPurchases() throws Exception {
        String transactionId = createOrder().getString("transactionId");
        JSONObject purchase = new JSONObject().put("transactionId", transactionId).put("purchaseResult", purchased(transactionId));
        task.recovery(new JSONObject().put("recoveryList", new JSONArray().put(purchase)), new LCMBankTask.OnRecovery() {
            @Override
            public void onComplete(JSONObject response) {
                answer = new Object[] {response};
            }

            @Override
            public void onError(String error) {
                answer = new Object[] {error};
            }
        });
        // The message counts paid orders out of the recovery list; one listed purchase that is
        // paid gives "1 of 1".
        assertEquals("1 of 1 orders paid", ((JSONObject) await()[0]).getString("message"));
    }

    @Test
    public void trackSendsTheStoredTracksAndRemovesThem() throws Exception {
        ChangeEnvSpUtils spUtils = new ChangeEnvSpUtils(activity);
        // The key must match the one track removes, for example lcm_track42 for user 42.
        String key = "lcm_track" + ((LCMApplication) activity.getApplication()).getCurrentUser().getUserId();
        spUtils.setCommonStringSet(key, Collections.singleton("{\"transactionId\":\"t1\",\"info\":\"{}\"}"));
        task.track(true, spUtils.getCommonStringSet(key));
        // Success shows only as the key disappearing: the wait ends once getCommonStringSet
        // returns null.
        StandIn.waitFor(() -> spUtils.getCommonStringSet(key) == null);
    }

    @Test
    public void balanceInfoSaysWhetherToShowTheBalance() throws Exception {
        // Only isShow and error are kept; the wallet is not checked.
        task.getBalanceInfo((wallet, isShow, error) -> answer = new Object[] {isShow, error});
        Object[] got = await();
        assertTrue((Boolean) got[0]);
        assertNull(got[1]);
    }
}
