/*
 * Tests the Google orders that OrderUtils stores, and the purchase flow as Unity drives it through
 * Host steps. The purchase test runs one ordered sequence: unpaid, notify refused, paid, recovery
 * at login, expired token. Between steps it switches IabHelper.purchaseAnswer and the
 * standin.notifyDown property, and after each step it reads the Unity messages with received().
 * unpay restores the unpaid answer and clears the property after every test, so a failed test
 * leaves neither behind.
 */
package com.sydelix.lcm.store.googleplay.util;

import static com.sydelix.g33002001.android.Steps.received;
import static com.sydelix.g33002001.android.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydelix.g33002001.android.AppActivity;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import example.Host;

/**
 * Purchases as Unity starts them, and the orders stored for them. The billing
 * stand-in answers unpaid; only this test makes it answer paid. One test for the purchases: LCMSDK
 * inits once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Captured when the class loads, before any test swaps purchaseAnswer, so unpay can put back
     * the unpaid answer.
     */
    private static final IabHelper.PurchaseAnswer UNPAID = IabHelper.purchaseAnswer;

    @After
    public void unpay() {
        IabHelper.purchaseAnswer = UNPAID;
        System.clearProperty("standin.notifyDown");
    }

    private static boolean logged(String tag, String text) {
        // True when any log entry that Robolectric's ShadowLog keeps under the tag contains the
        // text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Google Play's answer to a purchase that the user paid for. */
    static Purchase paid(String sku, String payload) {
        try {
            // The payload is also built into orderId and purchaseToken. Payload abc gives orderId
            // GPA.abc and token token.abc, which the consume log check relies on.
            return new Purchase(IabHelper.ITEM_TYPE_INAPP, new JSONObject().put("orderId", "GPA." + payload)
                    .put("productId", sku).put("purchaseState", 0).put("developerPayload", payload)
                    .put("purchaseToken", "token." + payload).toString(), "");
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; rethrowing it unchecked keeps paid free of a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void storedOrdersOfOtherSkusStayWhenASkuIsAddedOrRemoved() throws Exception {
        OrderUtils orders = new OrderUtils(RuntimeEnvironment.getApplication());
        // Three lcoin_60 orders and one lcoin_300 order.
        String stored = "[{\"sku\":\"lcoin_60\"},{\"sku\":\"lcoin_60\"},{\"sku\":\"lcoin_60\"},{\"sku\":\"lcoin_300\"}]";
        orders.setCommonString(OrderUtils.GOOGLE_ORDER, stored);
        orders.addOrder("lcoin_60", new JSONObject().put("sku", "lcoin_60").put("transactionId", "t2"));
        JSONArray kept = new JSONArray(orders.getOrders());
        // Adding lcoin_60 replaces all three earlier lcoin_60 entries with the new one, placed
        // first, and keeps lcoin_300, giving [t2, lcoin_300].
        assertEquals(2, kept.length());
        assertEquals("t2", kept.getJSONObject(0).getString("transactionId"));
        assertEquals("lcoin_300", kept.getJSONObject(1).getString("sku"));
        orders.setCommonString(OrderUtils.GOOGLE_ORDER, stored);
        orders.removeOrder("lcoin_60");
        // Removing drops every lcoin_60 entry and leaves the other sku exactly as it was stored.
        assertEquals("[{\"sku\":\"lcoin_300\"}]", orders.getOrders());
    }

    @Test
    public void unpaidPaidAndUnnotifiedPurchases() throws Exception {
        Host host = Host.launch();
        // Names Game and Pay as the Unity receivers and runs SDKinit with its click and grant
        // steps; received() then discards the messages init sent.
        run(host, "setLcmListener:Game", "setEventListenerName:Pay", "SDKinit", "@click:OK", "@grant");
        received();

        // unpaid: the store's cancel is notified and reported; money other than 0 is spent
        host.step("startPayment:lcoin_60");
        host.step("payItemOrder:0,memo,5");
        List<String> got = received();
        assertTrue(got.get(0).startsWith("Pay __PaymentKit__OnPurchaseCanceled Purchase error. \nerror: {errorCode:2202,"));
        assertEquals("Game LCMItemSpend ", got.get(1));
        // With notify refused, the next unpaid purchase fails with 2503 instead of being canceled
        // with 2202.
        System.setProperty("standin.notifyDown", "true");
        host.step("payItemOrder:0,memo,0");
        assertTrue(received().get(0).startsWith("Pay __PaymentKit__OnPurchaseFailed Purchase error. \nerror: {errorCode:2503,"));
        System.clearProperty("standin.notifyDown");

        // paid: notify pays the order, the store consumes it, the coins pay the next one
        IabHelper.purchaseAnswer = PurchaseTest::paid;
        host.step("payItemOrder:0,memo,0");
        String succeeded = received().get(0);
        // The orderId reported to Unity is a 36-character transactionId. It is captured so the
        // consume log can be matched against the token.<transactionId> that paid builds.
        Matcher order = Pattern.compile("Pay __PaymentKit__OnPurchaseSucceeded \\{\"payType\":\"google\",\"productId\":\"lcoin_60\",\"orderId\":\"([-0-9a-f]{36})\"}").matcher(succeeded);
        assertTrue(succeeded, order.matches());
        // AppActivity logs the paid balance of 60 once the notify has credited the order.
        assertTrue(logged(AppActivity.TAG, "paidBalance: 60"));
        assertTrue(logged("IabHelper", "Consumed lcoin_60, token token." + order.group(1)));
        host.step("startPayment:lcoin_60");
        // payType L and an empty orderId show that no store purchase was made for this one.
        assertEquals(List.of("Pay __PaymentKit__OnPurchaseSucceeded {\"payType\":\"L\",\"productId\":\"lcoin_60\",\"orderId\":\"\"}"), received());

        // recovery: a paid purchase whose notify fails (three times, a second apart) is kept and recovered at the next login
        System.setProperty("standin.notifyDown", "true");
        host.step("payItemOrder:1,memo,0");
        // Calls settle until Unity's message queue is non-empty or 20 seconds pass, since the
        // retries outlast a single step.
        for (long end = System.currentTimeMillis() + 20000; UnityPlayer.messages.isEmpty() && System.currentTimeMillis() < end; ) {
            host.settle();
        }
        assertTrue(received().get(0).startsWith("Pay __PaymentKit__OnPurchaseFailed Purchase error. \nerror: {errorCode:503,"));
        ChangeEnvSpUtils prefs = new ChangeEnvSpUtils(host.top());
        // The paid purchase whose notify failed is kept as one entry under
        // lcm_notify_error_purchases.
        assertEquals(1, prefs.getCommonStringSet("lcm_notify_error_purchases").size());
        System.clearProperty("standin.notifyDown");
        host.step("login");
        received();
        // Once login has recovered the purchase, the whole set is removed, so getCommonStringSet
        // returns null rather than an empty set.
        assertNull(prefs.getCommonStringSet("lcm_notify_error_purchases"));
        host.step("updateMoney");
        // updateMoney reports the balance to Game as setLMoney, which must include the recovered
        // purchase.
        assertEquals(List.of("Game setLMoney 360"), received());

        // the session ran out, the balance query is refused: the purchase fails
        ((LCMApplication) RuntimeEnvironment.getApplication()).setAccessToken("expired");
        host.step("startPayment:lcoin_60");
        // Only the failure prefix is checked; the error details after it are not compared.
        assertTrue(received().get(0).startsWith("Pay __PaymentKit__OnPurchaseFailed Purchase error. "));
    }
}
