/*
 * Entry point for tracking purchase events. init stores the server domain and user id in static
 * fields and sets up TrackLog, so it must run before the other calls. track wraps one event as a
 * JSON record and sends it at once through the TrackTask singleton. storeTrack reads records that
 * failed earlier and were saved under a per-user preferences key, then sends them again through
 * the same task.
 */
package com.sydelix.lcm.track;

import android.content.Context;
import android.text.TextUtils;

import com.sydelix.lcm.track.utils.PreferencesUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackManager {

    private static final String TAG = TrackManager.class.getSimpleName();
    
    private static final String LOG_MARK = "=======>";

    private static final String SP_ERROR_TRACK_PREF = "LCM_TRACK";
    
    private static String domain;

    private static String userId;

    private TrackManager() {

    }

    /**
     * TrackTask uses this key to save and delete records, so both classes work on the same set.
     * For example, userId "42" gives "LCM_TRACK42", and before init the null userId gives
     * "LCM_TRACKnull".
     */
    public static String getPreferencesKey() {
        return SP_ERROR_TRACK_PREF + userId;
    }

    /**
     * <pre>
     * initialize tracking manager parameters
     * </pre>
     * 
     * @param context - context
     * @param domain - server domain
     * @param userId - user id
     */
    public static void init(Context context, String domain, String userId) {
        TrackManager.domain = domain;
        TrackManager.userId = userId;
        TrackLog.init(context);
    }
    
    private static void printTrackLog(Set<String> tracks) {
        if(tracks != null && !tracks.isEmpty() ) {
            TrackLog.i(TAG, "====================== LOCAL_ERROR_TRACKS START ======================");
            for(String track : tracks) {
                TrackLog.i(TAG, track);
            }
            TrackLog.i(TAG, "====================== LOCAL_ERROR_TRACKS END ======================");
        }
    }

    /**
     * <pre>
     * Get error tracks stored locally and send them.
     * </pre>
     * 
     * @param context - context
     */
    public static void storeTrack(Context context) {
        // Despite the method name, this sends the stored records with local set to true. TrackTask
        // deletes them after a successful response and leaves them in place on failure.
        Set<String> localErrorTracks = PreferencesUtils.getStringSet(context, getPreferencesKey());
        printTrackLog(localErrorTracks);
        if(!localErrorTracks.isEmpty()) {
            TrackTask.getInstance(context, domain).track(true, localErrorTracks);
        } else {
            TrackLog.d(TAG, "No local error tracks need to be tracked");
        }
    }

    /**
     * <pre>
     * Track transaction event.
     * </pre>
     * 
     * @param context - context
     * @param event - string
     * @param error - string 
     * @param transactionId - string
     * @param jo - JSONObject with the event details
     */
    public static void track(Context context, String event, String error, String transactionId, JSONObject jo) {
        TrackLog.i(TAG, LOG_MARK + "trackOnGoingPurchase(). event: " + event);
        if (jo != null) {
            try {
                // jo is changed in place, so the caller's object gains timeStamp, event and, when
                // an error is given, error.
                jo.put("timeStamp", System.currentTimeMillis());
                jo.put("event", event);
                if (!TextUtils.isEmpty(error)) {
                    jo.put("error", error);
                }
                // track transactionId and event info(JSONObject)
                JSONObject track = new JSONObject();
                track.put("transactionId", transactionId);
                track.put("info", jo.toString());
                Set<String> tracks = new HashSet<String>();
                tracks.add(track.toString());
                // With local set to false, a failed send makes TrackTask save this record so a
                // later storeTrack can resend it.
                TrackTask.getInstance(context, domain).track(false, tracks);
            } catch (JSONException e) {
                // When building the record fails, nothing is sent or saved. A null jo likewise
                // sends nothing and logs nothing beyond the line above.
                TrackLog.e(TAG, "track on-going purchase error", e);
            }
        }
    }
}
