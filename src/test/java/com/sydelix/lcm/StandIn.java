package com.sydelix.lcm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydelix.lcm.region.ap.APHostConfig;
import com.sydelix.lcm.sdk.HostConfig;

import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Starts the server stand-in for a test and lets the main looper run until an answer came. */
public final class StandIn {
    private StandIn() {
    }

    /** Starts the stand-in and points HostConfig at the shipped region's live domain. */
    public static void start() throws Exception {
        PlatformServer.start();
        HostConfig.setInstance(new APHostConfig(false, "live"));
    }

    /** Runs the main looper until done holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
