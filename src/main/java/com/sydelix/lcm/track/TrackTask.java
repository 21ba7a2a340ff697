/*
 * Posts a set of tracking records, each a JSON object stored as a string, to domain plus
 * "/bank/order/track" as {"tracks":[...]}. The request is queued on the tracking VolleyManager.
 * The local flag chooses the cleanup step. A stored batch (local true) has its whole preferences
 * entry removed after a successful response. A fresh batch (local false) is merged into that entry
 * when the response fails or the request cannot be built. Both steps use TrackManager's per-user
 * key.
 */
package com.sydelix.lcm.track;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.track.http.VolleyManager;
import com.sydelix.lcm.track.utils.PreferencesUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackTask {

    private static final String TAG = TrackTask.class.getSimpleName();
    
    private static final String LOG_MARK = "=======>";

    private static final String API_TRACK = "/bank/order/track";
    
    /**
     * Created on the first getInstance call. Later calls return this instance and ignore the
     * context and domain they pass.
     */
    private static TrackTask mInstance;
    
    private Context mContext;

    private String mDomain;
    
    private TrackTask() {

    }

    private TrackTask(Context context, String domain) {
        mContext = context;
        mDomain = domain;
    }

    /**
     * <pre>
     * delete error tracks that has been stored in SharedPreferences
     * </pre>
     */
    private void delLocalErrorTracks() {
        TrackLog.d(TAG, LOG_MARK + "Delete error tracks stored in SharedPreferences.");
        // Removes the whole set under the user's key, not only the records that were sent.
        String preferencesKey = TrackManager.getPreferencesKey();
        PreferencesUtils.remove(mContext, preferencesKey);
    }

    protected static TrackTask getInstance(Context context, String domain) {
        if (mInstance == null) {
            mInstance = new TrackTask(context, domain);
        }
        return mInstance;
    }

    /**
     * <pre>
     * store tracks locally
     * </pre>
     * 
     * @param sourceTracks - tracks that need to be stored
     */
    private void storeErrorTracksLocally(Set<String> sourceTracks) {
        if (sourceTracks != null && !sourceTracks.isEmpty()) {
            String preferencesKey = TrackManager.getPreferencesKey();
            // Existing records are merged with the new ones. Identical strings collapse into one,
            // so stored {A} plus new {A,B} leaves {A,B}.
            Set<String> storedTracks = PreferencesUtils.getStringSet(mContext, preferencesKey);
            if (storedTracks == null) {
                storedTracks = new HashSet<String>();
            }
            TrackLog.d(TAG, LOG_MARK + "Store error tracks locally.");
            TrackLog.d(TAG, "============================ Stored tracks START ============================");
            for (String track : sourceTracks) {
                TrackLog.d(TAG, "tracks: " + track);
                storedTracks.add(track);
            }
            TrackLog.d(TAG, "============================ Stored tracks END ============================");
            PreferencesUtils.putStringSet(mContext, preferencesKey, storedTracks);
        }
    }

    /**
     * <pre>
     * track online purchase process
     * </pre>
     * 
     * @param local - true if locally stored  false if  current error track
     * @param tracks - set
     */
    protected void track(final boolean local, final Set<String> tracks) {
        // The local flag alone picks the cleanup step: a local batch is never saved again, and a
        // fresh batch is never deleted.
        try {
            String url = mDomain + API_TRACK;
            JSONObject params = new JSONObject();
            // With null or empty tracks, the body is still posted as the empty object {}.
            if (tracks != null && tracks.size() > 0) {
                TrackLog.d(TAG, "track(). local: " + local + ", size of tracks: " + tracks.size());
                JSONArray array = new JSONArray();
                for (String track : tracks) {
                    // Each string must parse as a JSON object. One that does not throws
                    // JSONException, which the catch below handles before anything is sent.
                    array.put(new JSONObject(track));
                }
                params.put("tracks", array);
            }

            TrackLog.i(TAG, "track request/url=" + url);
            TrackLog.i(TAG, "track params:" + params);
            LCMJsonObjectRequest request = new LCMJsonObjectRequest(Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            TrackLog.d(TAG, "track success. response=" + response);
                            // Fresh records need nothing further after success. Only stored
                            // records are cleaned up here.
                            if (local) {
                                delLocalErrorTracks();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            TrackLog.e(TAG, "track error.", error);
                            // Failed fresh records are merged into the stored set for storeTrack
                            // to resend. Failed stored records simply stay where they are.
                            if ( ! local ) {
                                storeErrorTracksLocally(tracks);
                            }
                        }
                    });
            VolleyManager.getInstance(mContext).onRunHttp(request);
        } catch (Exception e) {
            TrackLog.e(TAG, e.getMessage(), e);
            if ( ! local ) {
                storeErrorTracksLocally(tracks);
            }
        }
    }
    
    
}
