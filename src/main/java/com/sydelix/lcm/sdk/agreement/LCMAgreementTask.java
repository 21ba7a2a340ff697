package com.sydelix.lcm.sdk.agreement;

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
 * Fetches the text of an agreement version (GET ApiConst.API_FETCH_AGREEMENT?agreementVersion=n).
 * The answer holds agreementVersion and agreementContent; an empty content means the server has
 * no agreement of that version.
 */
public class LCMAgreementTask {
    private static final String TAG = LCMAgreementTask.class.getSimpleName();

    private static LCMAgreementTask mInstance;
    private Activity mActivity;

    private LCMAgreementTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * One task per Activity; a new Activity gets a new one.
     */
    public static LCMAgreementTask getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new LCMAgreementTask(activity);
        }
        return mInstance;
    }

    /**
     * listener receives exactly one of onSuccess or onError, on the main thread.
     */
    public void fetchAgreement(int agreementVersion, final FetchAgreementListener listener) {
        String url;
        try {
            url = HostConfig.getInstance().getDomain() + ApiConst.API_FETCH_AGREEMENT
                    + "?agreementVersion=" + agreementVersion;
        } catch (LCMException e) {
            LCMLog.e(TAG, e.getMessage(), e);
            listener.onError(new LCMError(LCMError.ErrorType.AUTH_FETCH_AGREEMENT_ERROR));
            return;
        }
        LCMLog.d(TAG, "fetchAgreement. url: " + url);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new LCMError(error, LCMError.ErrorType.AUTH_FETCH_AGREEMENT_ERROR));
                    }
                });
        VolleyManager.getInstance(mActivity).onRunHttp(request);
    }

    public interface FetchAgreementListener {
        void onSuccess(JSONObject response);

        void onError(LCMError error);
    }
}
