package example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example: `./start <steps...>`. Robolectric creates LCMApplication and
 * launches AppActivity; each argument is one of Unity's calls (or a step of Android's or the
 * user's, see Host.step), run in order. UnitySendMessage prints each message the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static boolean ran;

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: the steps travel as a system property
        System.setProperty("start.steps", String.join("\n", args));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!ran) {
                System.out.println("The app ended.");
            }
        }));
        Result result = new JUnitCore().run(Start.class);
        ran = true;
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = Host.launch();
        for (String step : System.getProperty("start.steps").split("\n")) {
            if (!step.isEmpty()) {
                host.step(step);
            }
        }
    }
}
