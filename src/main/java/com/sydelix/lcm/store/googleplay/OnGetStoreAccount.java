/*
 * Callback that receives an email, gaid and display name, or an error code and message.
 */
package com.sydelix.lcm.store.googleplay;

/**
 * OnGetStoreAccount
 */
public interface OnGetStoreAccount {

    public void onSuccess(String email, String gaid, String displayName);

    public void onError(int code, String msg);
}
