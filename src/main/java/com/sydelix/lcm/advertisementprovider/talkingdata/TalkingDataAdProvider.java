/*
 * Wraps the TalkingDataAppCpa SDK. The constructor sets TalkingDataAPLog's static flags, init
 * reads appId and channelId from "advParams" and initializes the SDK, and onLogin reports a user
 * id.
 */
package com.sydelix.lcm.advertisementprovider.talkingdata;

import android.app.Activity;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONObject;

/**
 * 前端投点广告PROVIDER
 * <p>
 */
public class TalkingDataAdProvider {
    private static final String TAG = TalkingDataAdProvider.class.getSimpleName();
    private boolean mSandbox;

    public TalkingDataAdProvider(Activity activity, boolean sandbox) {
        TalkingDataAPLog.init(activity);
        TalkingDataAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + sandbox);
        mSandbox = sandbox;
    }

    public void init(Activity activity, JSONObject json) {
        TalkingDataAPLog.i(TAG, "init(). json=" + json);
        // A null activity or json throws; a missing "advParams" is replaced by an empty object.
        if (activity == null || json == null) {
            throw new IllegalArgumentException("activity & json can not be null");
        }
        JSONObject options = json.optJSONObject("advParams");
        if (options == null) {
            options = new JSONObject();
        }
        // A missing advParams, appId or channelId is passed on as "" through optString.
        final String appId = options.optString("appId");
        final String channelId = options.optString("channelId");
        // appId and channelId go to the SDK unchanged.
        TalkingDataAppCpa.init(activity,appId,channelId);
        TalkingDataAPLog.i(TAG, "TalkingDataAdProvider initiate done.");
        TalkingDataAPLog.i(TAG, "MATAdProvider start collecting Device Identifiers.");
    }

    public void onLogin(String uid) {
        TalkingDataAPLog.i(TAG, "onlogin. userid=" + uid);
        // The id is logged before this check, so a null shows as "userid=null" before the throw;
        // an empty string is accepted.
        if (uid == null) {
            throw new IllegalArgumentException("userid can not be null");
        }
        TalkingDataAppCpa.onLogin(uid);
        TalkingDataAPLog.i(TAG, "talkingdata onlogin complete");
    }
}
