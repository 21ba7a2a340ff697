/*
 * Callback that receives an account id and token, or an error code and message.
 */
package com.sydelix.lcm.store.googleplay;

/**
 * OnGetCredential
 */
public interface OnGetCredential {

    public void onGetToken(String accountId, String token);

    public void onError(int code, String msg);
}
