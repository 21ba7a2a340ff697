/*
 * Drives one purchase whose server notify fails, then checks that the next login repays it. System
 * properties switch repay on and the notify failure on and off around the steps sent through Host,
 * and IabHelper.purchaseAnswer makes the store answer with a paid purchase. The results are read
 * from the messages to Unity, from ShadowLog and from the money update.
 */
package com.sydelix.lcm.store.googleplay.util;

import static com.sydelix.g33002001.android.Steps.received;
import static com.sydelix.g33002001.android.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydelix.g33002001.android.AppActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import example.Host;

/** Repay with the server's repay on: a paid purchase whose notify failed is repaid and consumed. */
@RunWith(RobolectricTestRunner.class)
public class RepayTest {
    @Test
    public void anUnconsumedPurchaseIsRepaidAtTheNextLogin() throws Exception {
        // Set before Host.launch(), so it is already in place when the app starts.
        System.setProperty("standin.repayFlag", "1");
        Host host = Host.launch();
        run(host, "setLcmListener:Game", "setEventListenerName:Pay", "SDKinit", "@click:OK", "@grant");
        // Empties the replies to init, so that get(0) below is the payment's answer.
        received();
        IabHelper.purchaseAnswer = PurchaseTest::paid;
        // While this is set, the purchase's notify fails, so the purchase is paid but left
        // unconsumed.
        System.setProperty("standin.notifyDown", "true");
        host.step("payItemOrder:0,memo,0");
        // The failure answer comes asynchronously, so the host is settled until a message arrives
        // or 20 seconds pass; on timeout, get(0) below fails.
        for (long end = System.currentTimeMillis() + 20000; UnityPlayer.messages.isEmpty() && System.currentTimeMillis() < end; ) {
            host.settle();
        }
        assertTrue(received().get(0).startsWith("Pay __PaymentKit__OnPurchaseFailed Purchase error. \nerror: {errorCode:503,"));
        // Cleared before login so the repay's own notify can succeed.
        System.clearProperty("standin.notifyDown");

        host.step("login");
        assertTrue(ShadowLog.getLogsForTag(AppActivity.TAG).stream().anyMatch(log -> log.msg.equals("storeRepay success")));
        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(log -> log.msg.startsWith("Consumed lcoin_60, token token.")));
        received();
        host.step("updateMoney");
        // 60 matches the lcoin_60 product that the repay consumed.
        assertEquals(List.of("Game setLMoney 60"), received());
    }
}
