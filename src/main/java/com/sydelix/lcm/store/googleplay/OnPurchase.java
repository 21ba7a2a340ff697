/*
 * Callback that receives a JSON object on success, or an error code and message.
 */
package com.sydelix.lcm.store.googleplay;

import org.json.JSONObject;

/**
 * OnPurchase
 */
public interface OnPurchase {

    public void onSuccess(JSONObject pi);

    public void onError(int code, String msg);

}
