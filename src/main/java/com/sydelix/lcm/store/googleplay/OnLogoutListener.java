/*
 * Single callback that receives the account id on logout.
 */
package com.sydelix.lcm.store.googleplay;

/**
 * OnLogoutListener
 */
public interface OnLogoutListener {
    public void onLogout(String accountId);
}
