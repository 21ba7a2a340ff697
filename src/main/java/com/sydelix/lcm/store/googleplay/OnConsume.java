/*
 * Callback for a consume request; it passes no details on success or on error.
 */
package com.sydelix.lcm.store.googleplay;

/**
 * OnConsume
 */
public interface OnConsume {

    public void onSuccess();

    public void onError();
}
