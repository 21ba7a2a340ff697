/*
 * Posts purchase tracking records as JSON to the domain plus /bank/order/track through the store
 * VolleyManager. Records that fail on a fresh send are saved as JSON strings in a
 * SharedPreferences string set keyed by "lcm_track" plus the credential. A later send with local
 * set to true clears that set once the server accepts it. trackOnGoingPurchase wraps one purchase
 * object into a record and sends it fresh. The instance is a singleton whose context, domain and
 * credential all come from the first getInstance call.
 */
package com.sydelix.lcm.store.googleplay.track;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.store.googleplay.GooglePlayStoreProvider;
import com.sydelix.lcm.store.googleplay.SLog;
import com.sydelix.lcm.store.googleplay.http.Const;
import com.sydelix.lcm.store.googleplay.http.VolleyManager;
import com.sydelix.lcm.store.googleplay.util.PreferencesUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TrackTask
 */
public class TrackTask {
    public static final String API_TRACK = "/bank/order/track";
    public static final String TAG = TrackTask.class.getSimpleName();

    private static TrackTask mInstance;

    private Context mContext;
    private String mDomain;
    private String mCredential;

    private TrackTask(Context context, String domain) {
        mContext = context;
        mDomain = domain;
        // The credential is read only once, here; if it is null, string concatenation makes the
        // storage key "lcm_tracknull".
        mCredential = GooglePlayStoreProvider.getCredential();
    }

    private void delLocalErrorTracks() {
        SLog.d(TAG, Const.LOG_MARK + "Delete error tracks stored in SharedPreferences. mCredential: " + mCredential);
        PreferencesUtils pu = new PreferencesUtils(mContext);
        String tracksKey = "lcm_track" + mCredential;
        // only remove the tracks with specific credential.
        pu.setCommonStringSet(tracksKey, null);
    }

    /**
     * Later calls ignore their arguments, so a changed domain or credential is not picked up by
     * the existing instance.
     */
    public static TrackTask getInstance(Context context, String domain) {
        if (mInstance == null) {
            mInstance = new TrackTask(context, domain);
        }
        return mInstance;
    }

    private void storeErrorTracksLocally(Set<String> tracks) {
        // Null or empty input writes nothing.
        if (tracks != null && tracks.size() > 0) {
            PreferencesUtils pu = new PreferencesUtils(mContext);
            String tracksKey = "lcm_track" + mCredential;

            // New records are merged into the set already saved; because it is a set, a string
            // identical to one already stored is kept only once.
            Set<String> storedTracksSet = pu.getCommonStringSet(tracksKey);
            if (storedTracksSet == null) {
                storedTracksSet = new HashSet<>();
            }

            SLog.d(TAG, Const.LOG_MARK + "Store error tracks locally. mCredential: " + mCredential);
            SLog.d(TAG, "============================ Stored tracks START ============================");
            for (String s : tracks) {
                SLog.d(TAG, "tracks: " + s);
                storedTracksSet.add(s);
            }
            SLog.d(TAG, "============================ Stored tracks END ============================");
            pu.setCommonStringSet(tracksKey, storedTracksSet);
        }
    }

    /**
     * local marks a resend of saved records. Null or empty tracks still post an empty JSON body
     * with no tracks key.
     */
    public void track(final boolean local, final Set<String> tracks) {
        try {
            String url = mDomain + API_TRACK;
            JSONObject bodyJSON = new JSONObject();

            if (tracks != null && tracks.size() > 0) {
                SLog.d(TAG, "track(). local: " + local + ", size of tracks: " + tracks.size());

                JSONArray tracksJA = new JSONArray();
                for (String s : tracks) {
                    // Each string must be JSON object text; a malformed one throws JSONException,
                    // which is caught below, and no request is sent.
                    JSONObject trackJO = new JSONObject(s);
                    tracksJA.put(trackJO);
                }
                bodyJSON.put("tracks", tracksJA);
            }

            SLog.i(TAG, "track request/url=" + url);
            LCMJsonObjectRequest req = new LCMJsonObjectRequest(Request.Method.POST, url, bodyJSON,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            SLog.d(TAG, "track success. response=" + response);
                            // delete stored error tracks
                            if (local) {
                                // This clears every record stored under this credential's key, not
                                // only the ones sent in this request.
                                delLocalErrorTracks();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            SLog.e(TAG, "track error.", error);
                            // Only fresh sends are saved on failure; a failed resend leaves the
                            // stored set as it was.
                            if (!local) {
                                storeErrorTracksLocally(tracks);
                            }
                        }
                    }
            );
            VolleyManager.getInstance(mContext).onRunHttp(req);
        } catch (Exception e) {
            SLog.e(TAG, e.getMessage(), e);
            // Errors while building or queuing the request follow the same rule as a failed
            // response.
            if (!local) {
                storeErrorTracksLocally(tracks);
            }
        }
    }

    /**
     * Does nothing when jsonObject is null. The given object is modified in place, and its text
     * becomes a string value, not a nested object: for transaction "T1" the record is
     * {"transactionId":"T1","info":"{...}"}.
     */
    public void trackOnGoingPurchase(String event, String error, String transactionID, JSONObject jsonObject) {
        SLog.d(TAG, Const.LOG_MARK + "trackOnGoingPurchase(). event: " + event);
        if (jsonObject != null) {
            try {
                // add time stamp to info json
                long currentTimeMillis = System.currentTimeMillis();
                // The value is in milliseconds since the epoch, taken at the moment of the call.
                jsonObject.put("timeStamp", currentTimeMillis);
                // add event type to info json
                jsonObject.put("event", event);
                if (!TextUtils.isEmpty(error)) {
                    // add error info to info json
                    jsonObject.put("error", error);
                }
                // add transaction id
                JSONObject track = new JSONObject();
                // With org.json, putting a null value removes the key, so a null transactionID
                // leaves transactionId out of the record.
                track.put("transactionId", transactionID);
                // add store info to track json
                track.put("info", jsonObject.toString());

                Set<String> set = new HashSet<>();
                set.add(track.toString());
                // Sent as a fresh record, so if the send fails it is saved under the credential
                // key for a later local resend.
                track(false, set);
            } catch (JSONException e) {
                SLog.e(TAG, "track on-going purchase error", e);
            }
        }
    }
}
