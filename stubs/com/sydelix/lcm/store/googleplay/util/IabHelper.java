// Stand-in for Google Play in-app billing (the billing helper and the Play billing service behind it;
// billing is not rebuilt here). Setup succeeds, a purchase flow answers unpaid (the user leaves without
// paying), the account owns each purchase answered as purchased until it is consumed, an inventory holds
// the owned purchases of the asked skus, and consume works on the purchase it is given. Answers come later
// on the main looper, as the service's do. Only a test in this package can make a purchase flow answer
// paid, by replacing purchaseAnswer.
package com.sydelix.lcm.store.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = IabHelper.class.getSimpleName();

    /**
     * What the billing service answers to a purchase flow: the purchase the user paid for, or null
     * when nothing was paid.
     */
    interface PurchaseAnswer {
        Purchase answer(String sku, String developerPayload);
    }

    /**
     * Unpaid. Only a test in this package replaces it.
     */
    static PurchaseAnswer purchaseAnswer = new PurchaseAnswer() {
        public Purchase answer(String sku, String developerPayload) {
            return null;
        }
    };

    /**
     * The purchases the phone's account owns and has not consumed, by sku.
     */
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Thrown when an operation starts while another one still waits for its answer.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private String asyncOperation;

    /**
     * The app's public key is for checking the signatures of Play's answers; the stand-in has no
     * signed answers to check.
     */
    public IabHelper(Context context, String base64PublicKey) {
        Log.d(TAG, "Billing stand-in for " + context.getPackageName());
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Drops the answers not given yet.
     */
    public void disposeWhenFinished() {
        logDebug("Disposing.");
        handler.removeCallbacksAndMessages(null);
        asyncOperation = null;
    }

    /**
     * The owned purchases of the asked in-app skus and, when asked for, their details.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        for (String sku : moreItemSkus) {
            if (querySkuDetails) {
                inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, sku));
            }
            if (owned.containsKey(sku)) {
                inventory.addPurchase(owned.get(sku));
            }
        }
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Purchase flow for " + sku + ", payload " + extraData);
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                Purchase purchase = purchaseAnswer.answer(sku, extraData);
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                } else {
                    owned.put(sku, purchase);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    /**
     * Play's purchase screen answers through the activity result. The stand-in starts no screen and
     * answers launchPurchaseFlow itself, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, consume(purchase));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        owned.remove(purchase.getSku());
        logDebug("Consumed " + purchase.getSku() + ", token " + purchase.getToken());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
