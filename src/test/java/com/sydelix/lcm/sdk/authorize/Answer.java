package com.sydelix.lcm.sdk.authorize;

import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.StandIn;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Keeps what a task's listener got (null for an error), and logs store accounts in. */
class Answer implements LCMAuthorizationTask.GetStoreTypeListener, LCMAuthorizationTask.GetLinkInfoListener,
        LCMAuthorizationTask.LinkAccountListener, LCMAuthorizationTask.LinkOrLoadAccountListener,
        LCMAuthorizationTask.LoadAccountListener, LCMAuthorizationTask.UnlinkAccountListener,
        LCMAuthorizationTask.GetAllUserIdsListener, LCMAuthorizationTask.SwitchUserListener,
        LCMAuthorizationTask.ResetUserListener, LCMSessionTask.OnSessionListener {
    Object[] got;
    VolleyError error;

    public void onSuccess(String response) {
        got = new Object[] {response};
    }

    public void onSuccess(JSONObject response) {
        got = new Object[] {response};
    }

    public void onSuccess() {
        got = new Object[0];
    }

    public void onSuccess(List<IdBean> idBeans) {
        got = new Object[] {idBeans};
    }

    public void onSuccess(User oldUser, User newUser, String newAccessToken) {
        got = new Object[] {oldUser, newUser, newAccessToken};
    }

    public void onError(VolleyError error) {
        this.error = error;
    }

    Object[] await() throws InterruptedException {
        StandIn.waitFor(() -> got != null || error != null);
        return got;
    }

    /** Logs the store account in and makes its token the app's; returns the user id. */
    static long login(String account) throws Exception {
        StandIn.start();
        // The SDK's VolleyManager keeps the Application of its first use, whose token it sends:
        // the test's own must be the first.
        Field instance = VolleyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Answer answer = new Answer();
        LCMSessionTask.getInstance(RuntimeEnvironment.getApplication()).createSession(
                new JSONObject().put("credential", account).toString(), new JSONObject().put("storeType", "GOOGLE"), answer);
        JSONObject session = (JSONObject) answer.await()[0];
        ((LCMApplication) RuntimeEnvironment.getApplication()).setAccessToken(session.getString("accessToken"));
        return session.getJSONObject("userInfo").getLong("userId");
    }
}
