/*
 * Tests the customer-service screen against the local server that StandIn starts. Each test first
 * logs a new user in, then opens LcmCustomMainActivity from the intent that AppActivity.openCSView
 * starts. It reads the FAQ tags and list from the views, and the chat through chat(), which builds
 * each row's view to get its MessageBean. Waits go through StandIn.waitFor, which idles the main
 * looper until the server's answers have been shown. System properties such as standin.csAskStatus
 * shape the server's answers for one test and are cleared in finally blocks.
 */
package com.sydelix.lcm.customerserviceprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sydelix.g33002001.android.AppActivity;
import com.sydelix.g33002001.android.R;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.customerserviceprovider.beans.MessageBean;
import com.sydelix.lcm.customerserviceprovider.net.VolleyManager;
import com.sydelix.lcm.customerserviceprovider.views.ChatItem;
import com.sydelix.lcm.customerserviceprovider.views.LcmCustomFaqFragment;
import com.sydelix.lcm.customerserviceprovider.views.LcmCustomMainActivity;
import com.sydelix.lcm.customerserviceprovider.views.LcmCustomManualFragment;
import com.sydelix.lcm.customerserviceprovider.views.TagGroup;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.authorize.LCMSessionTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceProviderTest {
    /**
     * The server's reply to the message hello, expected as the chat row after it.
     */
    private static final String ANSWER = "We received your message \"hello\" and will answer here.";
    private ActivityController<LcmCustomMainActivity> controller;
    private Activity cs;

    /** Pausing stops the chat's polling, which would else go on into the next test. */
    @After
    public void close() {
        controller.pause();
    }

    @Test
    public void showsFaqByTagAndSendsMessages() throws Exception {
        open();
        TagGroup tags = cs.findViewById(R.id.lcm_faq_tagGroup);
        // Two tags show once the FAQ has come back; the loop below clicks the one labelled
        // Payment.
        StandIn.waitFor(() -> tags.getChildCount() == 2);
        ListView faq = cs.findViewById(R.id.faq_lv_content);
        for (int i = 0; i < 2; i++) {
            if (tags.getTagAt(i).getText().equals("Payment")) {
                tags.getTagAt(i).performClick();
                assertTrue(tags.getTagAt(i).isChecked());
            }
        }
        // With Payment checked, the list must hold exactly one entry.
        assertEquals(1, faq.getAdapter().getCount());
        assertEquals("A: Unfinished purchases are delivered at your next login.",
                ((TextView) faq.getAdapter().getView(0, null, faq).findViewById(R.id.faq_answer)).getText().toString());
        send("hello");
        // Two rows: the sent message and the server's answer.
        StandIn.waitFor(() -> chat().size() == 2);
        assertEquals(Arrays.asList("hello", ANSWER), chat());
        // the chat page's view is made again, as a pager does: the chat shows as it was
        Fragment chatPage = page(LcmCustomManualFragment.class);
        // Detach then attach makes the fragment build its view anew; the wait accepts two or more
        // rows, and the assertion then requires exactly the same two.
        pages().beginTransaction().detach(chatPage).commitNow();
        pages().beginTransaction().attach(chatPage).commitNow();
        StandIn.waitFor(() -> chat().size() >= 2);
        assertEquals(Arrays.asList("hello", ANSWER), chat());
    }

    @Test
    public void faqPageMadeAgainAndLeftBeforeItsAnswer() throws Exception {
        open();
        TagGroup tags = cs.findViewById(R.id.lcm_faq_tagGroup);
        ListView faq = cs.findViewById(R.id.faq_lv_content);
        StandIn.waitFor(() -> tags.getChildCount() == 2);
        // the page's view is made again, as a pager does, which fetches the FAQ again; the page is
        // left before that answer comes
        Fragment page = page(LcmCustomFaqFragment.class);
        // The adapter in place before the refetch, so the wait below can tell when a new one was
        // set.
        Object shown = faq.getAdapter();
        pages().beginTransaction().detach(page).commitNow();
        pages().beginTransaction().attach(page).commitNow();
        // The page is removed before the refetched FAQ arrives; the answer must still replace the
        // old list view's adapter and leave two tags, with questions shown as Q: rows.
        pages().beginTransaction().remove(page).commitNow();
        StandIn.waitFor(() -> faq.getAdapter() != shown);
        assertEquals(2, tags.getChildCount());
        assertTrue(((TextView) faq.getAdapter().getView(0, null, faq).findViewById(R.id.faq_question))
                .getText().toString().startsWith("Q: "));
    }

    @Test
    public void screenMadeAgainShowsFaqAndChat() throws Exception {
        open();
        send("hello");
        StandIn.waitFor(() -> chat().size() == 2);
        // e.g. after the phone's language changed
        controller.recreate();
        // After recreate the old activity is gone, so cs must point at the new one before any view
        // lookup; the new screen must load the FAQ and the earlier chat again.
        cs = controller.get();
        StandIn.waitFor(() -> ((TagGroup) cs.findViewById(R.id.lcm_faq_tagGroup)).getChildCount() == 2 && chat().size() == 2);
        assertEquals(Arrays.asList("hello", ANSWER), chat());
    }

    @Test
    public void pullLoadsOlderMessagesAndPollingNewerOnes() throws Exception {
        // With csHistory at 12, the chat later shows rows from Earlier message 12 down to Earlier
        // message 1.
        System.setProperty("standin.csHistory", "12");
        try {
            open();
            StandIn.waitFor(() -> chat().contains("Earlier message 12"));
        } finally {
            // Cleared only after the history has shown, so later tests start with the option
            // unset.
            System.clearProperty("standin.csHistory");
        }
        // The first load holds only the newest messages, so message 2 is not yet shown.
        assertFalse(chat().contains("Earlier message 2"));
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling its
        // onRefresh directly does what a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(cs.findViewById(R.id.swipe_refresh))).onRefresh();
        StandIn.waitFor(() -> chat().contains("Earlier message 1"));
        // a message that reaches the server from elsewhere shows at the next poll
        VolleyManager.getInstance(cs).onRunHttp(new LCMJsonObjectRequest(Request.Method.POST, HostConfig.getInstance()
                .getDomain() + "/cs/ask?position=0", new JSONObject().put("content", "hello"), null, null));
        // The request bypasses the send button, so no row is added for it; the wait passes once a
        // poll has shown the answer.
        StandIn.waitFor(() -> chat().contains(ANSWER));
    }

    @Test
    public void aPollThatCrossesASendShowsItsMessagesOnce() throws Exception {
        System.setProperty("standin.csHistory", "1");
        try {
            open();
            StandIn.waitFor(() -> chat().contains("Earlier message 1"));
        } finally {
            System.clearProperty("standin.csHistory");
        }
        // the first poll comes due, and a message is sent before the screen gets to either answer
        Thread.sleep(5500);
        // Sent right after the poll came due, so the poll's reply and the send's reply race.
        send("hello");
        Thread.sleep(500);
        StandIn.waitFor(() -> chat().size() >= 4);
        // Extra time and one more idle let any late, doubled row arrive before the exact list is
        // checked: each message must show once, after one time row.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Earlier message 1", "time", "hello", ANSWER), chat());
    }

    @Test
    public void refusesEmptyMessagesAndResendsFailedOnes() throws Exception {
        open();
        // With asks answered by status 503, the send fails and hello shows marked as failed.
        System.setProperty("standin.csAskStatus", "503");
        try {
            // A space and a newline count as empty: the screen shows a toast and adds no row.
            send(" \n");
            assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());
            send("hello");
            StandIn.waitFor(() -> chat().equals(Arrays.asList("hello (failed)")));
        } finally {
            System.clearProperty("standin.csAskStatus");
        }
        ListView lv = cs.findViewById(R.id.chatListview);
        // With the option cleared, the row's resend control sends hello again; the failed row
        // becomes a sent one, followed by the answer.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.leftResend).performClick();
        StandIn.waitFor(() -> chat().size() == 2);
        assertEquals(Arrays.asList("hello", ANSWER), chat());
    }

    /** Logs a new user in through the session route and opens the screen as openCSView does. */
    private void open() throws Exception {
        StandIn.start();
        JSONObject[] session = new JSONObject[1];
        // A random UUID as the credential gives a new user each time, so tests share no chat
        // history.
        LCMSessionTask.getInstance(RuntimeEnvironment.getApplication()).createSession(
                new JSONObject().put("credential", UUID.randomUUID().toString()).toString(),
                new JSONObject().put("storeType", "GOOGLE"), new LCMSessionTask.OnSessionListener() {
                    public void onSuccess(JSONObject response) {
                        session[0] = response;
                    }

                    public void onError(VolleyError error) {
                    }
                });
        // onError leaves session[0] null, so a failed session ends in waitFor's 20-second failure.
        StandIn.waitFor(() -> session[0] != null);
        ((LCMApplication) RuntimeEnvironment.getApplication()).setAccessToken(session[0].getString("accessToken"));
        // the screen's VolleyManager keeps the activity of its first use: that of an earlier test
        Field instance = VolleyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field drops the manager an earlier test left behind.
        instance.set(null, null);
        Activity game = Robolectric.setupActivity(AppActivity.class);
        AppActivity.openCSView();
        // The screen is built from the exact intent openCSView started, so it gets the same
        // extras; setup runs it up to resumed.
        controller = Robolectric.buildActivity(LcmCustomMainActivity.class, shadowOf(game).getNextStartedActivity());
        cs = controller.setup().get();
    }

    private FragmentManager pages() {
        return ((FragmentActivity) cs).getSupportFragmentManager();
    }

    /**
     * Finds the first attached fragment of the given class, or null when there is none.
     */
    private Fragment page(Class<? extends Fragment> kind) {
        for (Fragment page : pages().getFragments()) {
            if (kind.isInstance(page)) {
                return page;
            }
        }
        return null;
    }

    private void send(String text) {
        ((EditText) cs.findViewById(R.id.content)).setText(text);
        cs.findViewById(R.id.send).performClick();
    }

    /** The chat's rows as they show: a message's text, marked when its send failed, or "time". */
    private List<String> chat() {
        ListView lv = cs.findViewById(R.id.chatListview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Building each row's view gives the ChatItem that holds its MessageBean; status 2 is
            // the one shown here as failed.
            MessageBean mb = ((ChatItem) lv.getAdapter().getView(i, null, lv)).getMessageBean();
            rows.add(mb.isTime() ? "time" : mb.getContent() + (mb.getStatus() == 2 ? " (failed)" : ""));
        }
        return rows;
    }
}
