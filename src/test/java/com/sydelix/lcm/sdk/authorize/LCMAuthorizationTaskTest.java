/*
 * Exercises the listener-based calls of LCMAuthorizationTask. Before each test, Answer.login logs
 * in a random account and makes its token the app's. Each result goes to an Answer, whose await
 * returns once got or error is set. A test that makes a second call therefore replaces answer with
 * a new Answer, otherwise the old result would end the next wait at once. linkedToAnother builds
 * the case where a facebook account belongs to a different user.
 */
package com.sydelix.lcm.sdk.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LCMAuthorizationTaskTest {
    /**
     * Random per test instance, so each test logs in as an account no earlier test has used.
     */
    private final String account = UUID.randomUUID().toString();
    private LCMAuthorizationTask task;
    private long userId;
    private Answer answer = new Answer();

    @Before
    public void setUp() throws Exception {
        // After this, task calls in the test run under this account's token, and userId is its
        // user.
        userId = Answer.login(account);
        task = LCMAuthorizationTask.getInstance(RuntimeEnvironment.getApplication());
    }

    private static SocialInfo facebook(String socialAccount) {
        SocialInfo socialInfo = new SocialInfo();
        socialInfo.setSocialType("facebook");
        socialInfo.setSocialAccount(socialAccount);
        return socialInfo;
    }

    /** Links a facebook account to another user, then logs this account in again. */
    private long linkedToAnother(String facebookAccount) throws Exception {
        // Logging in the second account makes its token current, so the link below attaches the
        // facebook account to that other user.
        long other = Answer.login(account + "other");
        task.linkAccount(facebook(facebookAccount), answer);
        answer.await();
        answer = new Answer();
        // Logs this test's account in again, so the calls that follow run as the original user.
        Answer.login(account);
        return other;
    }

    @Test
    public void getStoreTypeNamesTheGoogleStore() throws Exception {
        task.getStoreType(answer);
        JSONObject init = new JSONObject((String) answer.await()[0]);
        assertEquals("GOOGLE", init.getString("storeType"));
        assertEquals("GOOGLE", init.getString("apiProvider"));
        // None of the other init keys may appear; the answer is checked to carry only the store
        // identity.
        assertFalse(init.has("advs") || init.has("forceUpdate") || init.has("agreementVersion") || init.has("announcement"));
    }

    @Test
    public void getLinkInfoListsFacebookUnlinked() throws Exception {
        task.getLinkInfo(answer);
        JSONArray socialList = new JSONObject((String) answer.await()[0]).getJSONArray("socialList");
        // Only the first socialList entry is read; its null account is what the test takes as
        // unlinked.
        SocialInfo facebook = SocialInfo.parseFromJson(socialList.getJSONObject(0).toString());
        assertEquals("facebook", facebook.getSocialType());
        assertNull(facebook.getSocialAccount());
    }

    @Test
    public void linkAccountLinksAFreeAccount() throws Exception {
        task.linkAccount(facebook("fb" + account), answer);
        assertEquals(200, ((JSONObject) answer.await()[0]).getInt("code"));
    }

    @Test
    public void linkOrLoadAccountLoadsTheUserOfALinkedAccount() throws Exception {
        long other = linkedToAnother("fb" + account);
        task.linkOrLoadAccount(facebook("fb" + account), answer);
        JSONObject load = (JSONObject) answer.await()[0];
        // Code 0 here, unlike the 200 of a free link, goes with userInfoAfter naming the user the
        // facebook account already belongs to.
        assertEquals(0, load.getInt("code"));
        assertEquals(other, load.getJSONObject("userInfoAfter").getLong("userId"));
    }

    @Test
    public void loadAccountLoadsTheUserOfTheAccount() throws Exception {
        long other = linkedToAnother("fb" + account);
        task.loadAccount(facebook("fb" + account), answer);
        assertEquals(other, ((JSONObject) answer.await()[0]).getJSONObject("userInfoAfter").getLong("userId"));
    }

    @Test
    public void unlinkAccountRemovesTheLink() throws Exception {
        task.linkAccount(facebook("fb" + account), answer);
        answer.await();
        answer = new Answer();
        task.unlinkAccount(facebook("fb" + account), answer);
        // UnlinkAccountListener's success has no arguments, so Answer stores an empty array and
        // the length is 0.
        assertEquals(0, answer.await().length);
    }

    @Test
    public void getAllUserIdsListsTheCurrentUser() throws Exception {
        task.getAllUserIds(answer);
        // Answer keeps the list as an Object, so this cast is unchecked; the first entry must be
        // the logged-in user.
        IdBean idBean = ((List<IdBean>) answer.await()[0]).get(0);
        assertEquals(userId, idBean.getLid());
        assertEquals(1, idBean.getStatus());
    }

    @Test
    public void resetUserGivesANewUser() throws Exception {
        task.resetUser(answer);
        Object[] got = answer.await();
        // got follows the three-argument onSuccess: old user, new user, new access token.
        assertEquals(userId, ((User) got[0]).getUserId());
        assertNotEquals(userId, ((User) got[1]).getUserId());
    }

    @Test
    public void switchUserReturnsToAnEarlierUser() throws Exception {
        task.resetUser(answer);
        answer.await();
        answer = new Answer();
        // After the reset, a new user is current; switching by the earlier id must return that
        // user as the new one, at index 1.
        task.switchUser(String.valueOf(userId), answer);
        assertEquals(userId, ((User) answer.await()[1]).getUserId());
    }
}
