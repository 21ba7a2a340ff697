package com.sydelix.lcm.sdk.announcement;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sydelix.lcm.common.ApiConst;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.sdk.LCMError;

import org.json.JSONObject;

/**
 * Asks the server for the announcement of the logged-in user (GET ApiConst.API_GET_ANNOUNCEMENT
 * with the session token). The answer holds announcementId, layoutJson, canSkip and the targets;
 * without announcementId there is none.
 */
public class LCMAnnouncementTask {

    private static LCMAnnouncementTask mInstance;
    private Activity mActivity;

    private LCMAnnouncementTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * One task per Activity; a new Activity gets a new one.
     */
    public static LCMAnnouncementTask getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new LCMAnnouncementTask(activity);
        }
        return mInstance;
    }

    /**
     * listener receives exactly one of onSuccess or onError, on the main thread.
     */
    public void checkAnnouncement(final CheckAnnouncementListener listener) {
        VolleyManager.getInstance(mActivity).send(Request.Method.GET, ApiConst.API_GET_ANNOUNCEMENT, null,
                LCMError.ErrorType.ANNOUNCEMENT_ERROR, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, listener);
    }

    public interface CheckAnnouncementListener extends VolleyManager.OnError {
        void onSuccess(JSONObject response);
    }
}
