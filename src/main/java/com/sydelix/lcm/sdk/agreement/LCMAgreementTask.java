package com.sydelix.lcm.sdk.agreement;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sydelix.lcm.common.ApiConst;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.sdk.LCMError;

import org.json.JSONObject;

/**
 * Fetches the text of an agreement version (GET ApiConst.API_FETCH_AGREEMENT?agreementVersion=n).
 * The answer holds agreementVersion and agreementContent; an empty content means the server has
 * no agreement of that version.
 */
public class LCMAgreementTask {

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
        String path = ApiConst.API_FETCH_AGREEMENT + "?agreementVersion=" + agreementVersion;
        VolleyManager.getInstance(mActivity).send(Request.Method.GET, path, null,
                LCMError.ErrorType.AUTH_FETCH_AGREEMENT_ERROR, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, listener);
    }

    public interface FetchAgreementListener extends VolleyManager.OnError {
        void onSuccess(JSONObject response);
    }
}
