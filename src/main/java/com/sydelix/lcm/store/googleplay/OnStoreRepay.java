package com.sydelix.lcm.store.googleplay;

import org.json.JSONObject;

/**
 * Listener to respond to repay requests
 */
public interface OnStoreRepay {

    public void onSuccess(JSONObject pi);

    public void onError(int code, String msg);
}
