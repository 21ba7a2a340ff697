package com.sydelix.lcm.sdk.announcement;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.common.ApiConst;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;

import org.json.JSONObject;

/**
 * Asks the server for the announcement of the logged-in user (GET ApiConst.API_GET_ANNOUNCEMENT
 * with the session token). The answer holds announcementId, layoutJson, canSkip and the targets;
 * without announcementId there is none.
 */
public class LCMAnnouncementTask {
    private static final String TAG = LCMAnnouncementTask.class.getSimpleName();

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
        String url;
        try {
            url = HostConfig.getInstance().getDomain() + ApiConst.API_GET_ANNOUNCEMENT;
        } catch (LCMException e) {
            LCMLog.e(TAG, e.getMessage(), e);
            listener.onError(new LCMError(LCMError.ErrorType.ANNOUNCEMENT_ERROR));
            return;
        }
        LCMLog.d(TAG, "checkAnnouncement. url: " + url);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new LCMError(error, LCMError.ErrorType.ANNOUNCEMENT_ERROR));
                    }
                });
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    public interface CheckAnnouncementListener {
        void onSuccess(JSONObject response);

        void onError(LCMError error);
    }
}
