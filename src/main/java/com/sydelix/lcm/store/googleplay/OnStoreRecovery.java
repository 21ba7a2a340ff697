package com.sydelix.lcm.store.googleplay;

import org.json.JSONObject;

/**
 * OnStoreRecovery.
 */
public interface OnStoreRecovery {

    /**
     * Storefront call back
     * @param result the recovery result
     */
    void onFinish(JSONObject result);

    /**
     * Storefront error call back
     * @param code storeFront error code
     * @param msg storeFront error message
     */
    void onError(int code, String msg);
}
