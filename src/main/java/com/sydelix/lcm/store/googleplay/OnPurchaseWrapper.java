/*
 * Sits in front of an OnPurchase and forwards each success or error to it unchanged, using a
 * public flag to record whether a result has arrived yet. Each debug line includes the wrapper's
 * own identity string, so log lines from separate purchases can be told apart.
 */
package com.sydelix.lcm.store.googleplay;

import org.json.JSONObject;

/**
 * OnPurchaseWrapper
 */
public class OnPurchaseWrapper {
    private OnPurchase mOnPurchase;
    public boolean isPurchaseOnGoing = true;

    public OnPurchaseWrapper(OnPurchase onPurchase) {
        mOnPurchase = onPurchase;
        isPurchaseOnGoing = true;
        SLog.d("GooglePlayStoreProvider", "OnPurchaseWrapper,isPurchaseOnGoing: " + isPurchaseOnGoing + ", pwo: " + this);
    }

    public void onError(int code, String msg) {
        // The flag is cleared before forwarding, so the wrapped callback already sees the purchase
        // as ended, and it is never set back to true.
        isPurchaseOnGoing = false;
        mOnPurchase.onError(code, msg);
        SLog.d("GooglePlayStoreProvider", "onError,isPurchaseOnGoing: " + isPurchaseOnGoing + ", pwo: " + this);
    }

    public void onSuccess(JSONObject pi) {
        isPurchaseOnGoing = false;
        mOnPurchase.onSuccess(pi);
        SLog.d("GooglePlayStoreProvider", "onSuccess,isPurchaseOnGoing: " + isPurchaseOnGoing + ", pwo: " + this);
    }
}
