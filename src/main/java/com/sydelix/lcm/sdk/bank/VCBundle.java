/*
 * Represents one purchasable bundle of virtual currency and runs the whole purchase of it.
 * purchase asks LCMBankTask to create a server order. It then either buys through the
 * StoreProvider in doPurchase or, in sandbox or for a whitelisted lid, shows a dialog that picks
 * the outcome. Both paths end in doNotify, which sends the client result to the server and maps
 * the four-character order status to one PurchaseCallback result. A pending status or a failed
 * notify after a client success goes to recallIfNecessary_DoNotify, which repeats doNotify up to
 * the server's poll count and then keeps the purchase locally. purchase must run first because it
 * sets mApplication, storeInfoMap and isFakePurchase, which the later steps read; polledTimes is
 * instance state that final outcomes reset to 0.
 */
package com.sydelix.lcm.sdk.bank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.advertisementprovider.AdvertisementProvider;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;
import com.sydelix.lcm.socialprovider.cellphone.cellphone.CellphoneTimerManager;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.google.OrderUtils;
import com.sydelix.lcm.sdk.HostConfig;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMError.ErrorType;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.lcm.store.StoreProviderException;
import com.sydelix.lcm.track.TrackManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VCBundle {

    public static final String TAG = VCBundle.class.getSimpleName();

    /**
     * Client-side outcome codes sent to the server as clientPurchaseStatus in notify.
     * genFinalNotifyErrorCode also uses one of them as the leading digit of a combined notify
     * error code, so a leading 0 marks that the client purchase itself succeeded.
     */
    private static final int PURCHASE_STATE_SUCCESS = 0;
    private static final int PURCHASE_STATE_FAILURE = 1;
    private static final int PURCHASE_STATE_CANCEL = 2;

    // when the polledTimes reaches pollTimes,
    // stop recalling notification and return the final result to client
    private int polledTimes = 0;

    /**
     * Bundle data fixed at construction. sku, price, itemName, bundleDesc and currency go into the
     * store purchase request; price and currency also feed the advertising purchase event; and
     * currency becomes the Wallet currency on success.
     */
    private String sku;
    private String itemName;
    private String bundleDesc;
    private String priceTier;
    private int value;
    private String displayPrice;
    private double price;
    private String currency;
    /**
     * Set in purchase's createOrder callback to sandbox-or-whitelisted. It decides between the
     * choice dialog and a real store purchase, and doNotify runs the consume and success steps for
     * status 0200 only while it is false.
     */
    private boolean isFakePurchase;
    /**
     * Copied from the application in purchase. Its apiProvider entry is written into the tracking
     * events, its storeType entry picks the consume path, and the whole map is passed to
     * StoreProvider.getInstance.
     */
    private Map<String, String> storeInfoMap;
    /**
     * Set from the activity's Application in purchase, so every step reached after it can read the
     * sandbox flag, isNewPay and store info. It stays null until purchase runs with a non-null
     * activity.
     */
    private LCMApplication mApplication;


    /**
     * The callback to mark on complete for
     * {@link VCBundle#purchase(android.app.Activity, String, com.sydelix.lcm.sdk.bank.VCBundle.PurchaseCallback)}
     */
    public interface PurchaseCallback {
        /**
         * Call when purchase a vc bundle success or failure.
         *
         * @param wallet wallet info if purchase success. if purchase failure,
         *               wallet will be null.
         * @param jsonObject order info (orderId, payType) if purchase success, otherwise null.
         * @param memo memo returned by the server if purchase success, otherwise null.
         * @param error the cause of purchase failure, null means purchase a vc bundle success.
         */
        void onComplete(Wallet wallet, JSONObject jsonObject, String memo, LCMError error);
    }

    /**
     * The callback to mark on complete for {@link VCBundle#getAsList(android.app.Activity, com.sydelix.lcm.sdk.bank.VCBundle.VCBundleCallback)}
     */
    public interface VCBundleCallback {
        /**
         * Call when vc bundles retrieve complete.
         *
         * @param vcBundles desired vc bundles
         * @param error the cause of retrieve false, null means retrieve success.
         */
        void onComplete(List<VCBundle> vcBundles, LCMError error);
    }

    /**
     * Stores the values as given without checks. value is the VC amount; price is the numeric
     * amount used in the store request and the revenue event. displayPrice is kept only for
     * callers and toString, not for the purchase flow.
     */
    public VCBundle(String sku, String itemName, String bundleDesc, String priceTier, int value, String displayPrice,
                    double price, String currency) {
        this.sku = sku;
        this.itemName = itemName;
        this.bundleDesc = bundleDesc;
        this.priceTier = priceTier;
        this.value = value;
        this.displayPrice = displayPrice;
        this.price = price;
        this.currency = currency;
    }

    /**
     * Desc of a Vc bundle.
     */
    public String getBundleDesc() {
        return bundleDesc;
    }

    /**
     * Currency you should use when list the price.
     */
    public String getCurrency() {
        // Also becomes the currency of the Wallet handed to the client after a successful
        // purchase.
        return currency;
    }

    /**
     * A formatted price of the item, including its currency sign.
     */
    public String getDisplayPrice() {
        return displayPrice;
    }

    /**
     * Name of a Vc bundle.
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * Price of a Vc bundle.
     */
    public double getPrice() {
        return price;
    }

    /**
     * Price tier of a Vc bundle.
     */
    public String getPriceTier() {
        return priceTier;
    }

    /**
     * SKU of a Vc bundle.
     */
    public String getSku() {
        return sku;
    }

    /**
     * The VC amount the bundle contains.
     */
    public int getValue() {
        return value;
    }

    /**
     * get VC bundle list.
     *
     * @param activity  current Activity
     * @param callback {@link VCBundle.VCBundleCallback#onComplete(java.util.List, com.sydelix.lcm.sdk.LCMError)}
     */
    public static void getAsList(Activity activity, VCBundleCallback callback) {
        LCMLog.d(TAG, "Invoke getAsList()");
        // Null arguments throw at once instead of being reported through the callback. purchase
        // differs: it throws only for a null callback and reports a null activity as
        // PARAMETER_ERROR.
        if (activity == null || callback == null) {
            LCMLog.e(TAG, "activity & callback could not be null");
            throw new IllegalArgumentException("activity & callback could not be null");
        }
        // LCMBankTask is obtained for this activity. Its onComplete hands the client the list with
        // a null error, and its onError hands over a null list with the server's error unchanged.
        LCMBankTask.getInstance(activity).getVCBundles(new LCMBankTask.OnGetVCBundles() {
            @Override
            public void onComplete(List<VCBundle> vcBundles) {
                LCMLog.d(TAG, "getAsList success. Bundle list size :" + vcBundles.size());
                LCMLog.d(TAG, "====================== bundles START ======================");
                // Each bundle is logged through toString before the list is handed on, so the log
                // shows every field the server returned.
                for (VCBundle bundle : vcBundles) {
                    LCMLog.d(TAG, "bundle: " + bundle);
                }
                LCMLog.d(TAG, "====================== bundles END ======================");
                callback.onComplete(vcBundles, null);
            }

            @Override
            public void onError(LCMError error) {
                LCMLog.e(TAG, "getAsList error. errorMsg=" + error.getErrorMsg());
                callback.onComplete(null, error);
            }
        });
    }


    /**
     * Purchase the vc bundle
     *
     * @param activity  current Activity
     * @param memo a message that is sent with the order creation request
     *
     * @param callback {@link VCBundle.PurchaseCallback#onComplete(com.sydelix.lcm.sdk.bank.Wallet, org.json.JSONObject, String, com.sydelix.lcm.sdk.LCMError)}
     */
    public void purchase(final Activity activity, final String memo, final PurchaseCallback callback) {
        LCMLog.d(TAG, "Invoke purchase()");
        // A missing callback throws because there would be nowhere to report. A missing activity
        // is reported through the callback, and no order is created.
        if (callback == null) {
            throw new IllegalArgumentException("PurchaseCallback could not be null.");
        }
        if (activity == null) {
            LCMLog.e(TAG, "activity & callback could not be null");
            callback.onComplete(null, null, null, new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            return;
        }
        // Both fields must be set before createOrder, because its callbacks and doPurchase read
        // them. The cast throws ClassCastException unless the host's Application is an
        // LCMApplication.
        mApplication= (LCMApplication) activity.getApplication();
        storeInfoMap= mApplication.getStoreInfoMap();
        // Quantity is sent as the string "1". The same quantity of 1 is passed to the dialog and
        // to doPurchase and is recorded in tracking, so the flow only buys single bundles.
        LCMBankTask.getInstance(activity).createOrder(getSku(), String.valueOf(1), memo, new LCMBankTask.OnCreateOrder() {

            @Override
            public void onComplete(final JSONObject order) {
                // The opt readers do not throw. A missing transactionId becomes an empty string,
                // and missing pollTimes, pollInterval or lidWhite become 0. With pollTimes 0, the
                // first 0201 status or notify error after a client success is already final,
                // because polledTimes is 1 by then.
                String transactionId = order.optString("transactionId");
                int pollTimes = order.optInt("pollTimes", 0);
                int pollInterval_second = order.optInt("pollInterval", 0);
                boolean isWhite = order.optInt("lidWhite", 0) == 1;
                JSONObject purchaseInfo = order.optJSONObject("purchaseInfo");
                // 1. Set pollInterval，convert seconds-measured poll interval into milliseconds-measured pollInterval
                int pollInterval = pollInterval_second * 1000;
                LCMLog.d(TAG, "Convert seconds-measured pollInterval into milliseconds-measured pollInterval. pollInterval=" + pollInterval);
                try {
                    // 2. Run purchase flow
                    boolean isSandbox = mApplication.getSandbox();
                    // Sandbox mode or lidWhite equal to 1 means no store purchase is made. The
                    // dialog then lets the user choose which result to report to the server.
                    isFakePurchase = isSandbox || isWhite;
                    LCMLog.d(TAG, "isSandbox: " + isSandbox);
                    LCMLog.d(TAG, "isWhite: " + isWhite);
                    LCMLog.d(TAG, "isFakePurchase: " + isFakePurchase);
                    if (isFakePurchase) {// Sandbox or white list
                        LCMLog.e(TAG, "Current environment is sandbox or lid is in white list, do not run real purchasing flow!");
                        // The quantity argument 1 matches the quantity sent in createOrder.
                        // isSandbox only selects the dialog title.
                        showIgnoreRealPurchaseDialog(activity, callback, transactionId, pollTimes, pollInterval, 1, isSandbox);

                    } else {// Production environment and not white list
                        // purchaseInfo from the order is forwarded to the store inside the request
                        // and may be null when the order lacks it. Store callbacks arrive later,
                        // after this method and the finally block have returned.
                        doPurchase(activity, callback, storeInfoMap, transactionId, purchaseInfo, pollTimes, pollInterval, 1);
                    }
                } catch (Exception e) {
                    LCMLog.e(TAG, e.getMessage(), e);
                    // doPurchase throws when the store provider cannot be obtained, after it
                    // blocked resume handling for the store screen that never opens.
                    LCMSDK.shouldBlockResume(false);
                    callback.onComplete(null, null, null, new LCMError(LCMError.ErrorType.BANK_CREATE_ORDER_ERROR));

                } finally {
                    // Track create order
                    try {
                        // This sits in finally, so the createOrder step is tracked after either
                        // branch and after the catch, whether or not the store flow started.
                        // pollInterval is recorded in milliseconds, after the conversion above.
                        JSONObject extra = new JSONObject();
                        extra.put("storeType", storeInfoMap.get("apiProvider"));
                        extra.put("pollTimes", pollTimes);
                        extra.put("pollInterval", pollInterval);
                        extra.put("isFakePurchase", isFakePurchase);
                        extra.put("sku", getSku());
                        extra.put("quantity", 1);
                        extra.put("memo", memo);
                        extra.put("purchaseInfo", purchaseInfo);
                        TrackManager.track(activity, "L-createOrder", null, transactionId, extra);
                    } catch (JSONException e) {
                        LCMLog.e(TAG, "Track order status failed", e);
                    }
                }
            }

            @Override
            public void onError(LCMError error) {
                // Order creation failed, so there is no transaction id yet. Tracking gets an empty
                // id plus the server message, and the client gets the server's LCMError unchanged,
                // without any notify or polling.
                String errorMsg = error.getErrorMsg();
                LCMLog.e(TAG, "createOrder error. errorMsg=" + errorMsg);
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("storeType", storeInfoMap.get("apiProvider"));
                    extra.put("sku", getSku());
                    extra.put("quantity", 1);
                    extra.put("memo", memo);
                    TrackManager.track(activity, "L-createOrder", errorMsg, "", extra);
                } catch (JSONException e) {
                    LCMLog.e(TAG, "Track order status failed", e);
                }
                callback.onComplete(null, null, null, error);
            }
        });
    }

    private void doPurchase(final Activity activity, final PurchaseCallback callback, final Map<String, String> storeInfoMap,
                            final String transactionId, JSONObject orderInfo, final int pollTimes, final int pollInterval, final int quantity)
            throws JSONException, IllegalArgumentException, StoreProviderException {

        LCMLog.d(TAG, "Begin to invoke real purchase, set mBlockResume to 'TRUE'");
        // Set before the store screen opens. These exits clear it again: both store callbacks, the
        // LCMException catch below, and purchase's catch for exceptions that leave this method.
        LCMSDK.shouldBlockResume(true);

        JSONObject params = new JSONObject();

        params.put("transactionId", transactionId);
        params.put("sku", getSku());
        params.put("price", getPrice());
        params.put("description", getBundleDesc());
        params.put("itemName", getItemName());
        params.put("currency", getCurrency());
        params.put("developerPayLoad", transactionId);
        params.put("purchaseInfo", orderInfo);
        // isNewPay is read again in doNotify, where it decides whether a GOOGLE store purchase is
        // consumed before success is reported.
        params.put("isNewPay", mApplication.isNewPay());

        try {
            // The provider is chosen from storeInfoMap and the host domain. An LCMException from
            // this chain is handled below. A StoreProviderException, JSONException or
            // IllegalArgumentException leaves the method and is reported by purchase as
            // BANK_CREATE_ORDER_ERROR.
            StoreProvider.getInstance(activity, storeInfoMap, HostConfig.getInstance().getDomain()).purchase(activity, params,
                    new StoreProvider.OnPurchase() {
                        @Override
                        public void onComplete(JSONObject purchaseResult) {
                            // The raw store result becomes purchaseResult for notify and is later
                            // read for payType. errorCode 0 means there is no store error, so the
                            // 5555 branches in doNotify cannot apply.
                            LCMLog.d(TAG, "Purchase success. response:" + purchaseResult.toString());
                            LCMLog.d(TAG, "Retrieve purchase success response, set mBlockResume to 'FALSE'");
                            LCMSDK.shouldBlockResume(false);
                            // Notify
                            doNotify(activity, callback, 0, transactionId, PURCHASE_STATE_SUCCESS, null, pollTimes, pollInterval, purchaseResult, quantity, isFakePurchase);
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            LCMLog.e(TAG, "Purchase failed/canceled. errorCode: " + errorCode + "; errorMsg: " + msg);
                            String resultDesc = null;
                            // 1002: purchase canceled
                            if (errorCode == 1002) {
                                resultDesc = "Retrieve purchase CANCELED response";
                            } else {
                                resultDesc = "Retrieve purchase FAILED response";
                            }
                            LCMLog.d(TAG, resultDesc + ", set mBlockResume to 'FALSE'");
                            LCMSDK.shouldBlockResume(false);

                            // The store message may itself be JSON. If it parses, that object is
                            // sent to the server as is. Otherwise a non-empty message is wrapped
                            // as an errorMsg field, and a null or empty one leaves an empty
                            // object.
                            JSONObject msgJson = new JSONObject();

                            try {
                                JSONObject temp = new JSONObject(msg);
                                msgJson = temp;
                            } catch (Exception je) {
                                if (msg != null && msg.length() > 0) {
                                    try {
                                        msgJson.put("errorMsg", msg);
                                    } catch (JSONException e) {
                                        LCMLog.w(TAG, "put errorMsg error.", e);
                                    }
                                }
                                LCMLog.w(TAG, "Parse errorMsg to JSONObject error(purchase maybe canceled by user),"
                                        + "invoke 'notify()' without passing 'type' and 'subtype'.");
                            }

                            // Cancel maps to PURCHASE_STATE_CANCEL (2), and every other store
                            // error maps to PURCHASE_STATE_FAILURE (1). From this path the server
                            // therefore only ever sees those two failure states.
                            int clientPurchaseResult;
                            if (errorCode == 1002) {
                                clientPurchaseResult = PURCHASE_STATE_CANCEL;
                            } else {
                                clientPurchaseResult = PURCHASE_STATE_FAILURE;
                            }

                            // This finer label is only tracked and passed on through doNotify into
                            // its tracking. doNotify's own branching reads the raw errorCode,
                            // where 5555 selects the no-Google-account error type.
                            String errorTypeOfStorePurchase = null;
                            if (errorCode == 1002) {
                                errorTypeOfStorePurchase = "PURCHASE_CANCEL";
                            } else if (errorCode == 1003) {
                                errorTypeOfStorePurchase = "PURCHASE_CONSUME_FAILURE";
                            } else if (errorCode == 1004) {
                                errorTypeOfStorePurchase = "PURCHASE_QUERY_INVENTORY_FAILURE";
                            } else if (errorCode == 5555) {
                                errorTypeOfStorePurchase = "PURCHASE_NO_GOOGLE_ACCOUNT";
                            } else {
                                errorTypeOfStorePurchase = "PURCHASE_FAILURE";
                            }

                            // Track store purchase step
                            try {
                                // The store step is tracked before notify starts, so the raw store
                                // message and its label are recorded even when the notify request
                                // later fails.
                                JSONObject extra = new JSONObject();
                                extra.put("storeType", storeInfoMap.get("apiProvider"));
                                extra.put("isFakePurchase", isFakePurchase);
                                extra.put("sku", getSku());
                                extra.put("quantity", quantity);
                                extra.put("errorTypeOfStorePurchase", errorTypeOfStorePurchase);
                                TrackManager.track(activity, "Store-purchase", msg, transactionId, extra);
                            } catch (JSONException e) {
                                LCMLog.e(TAG, "Track order status failed", e);
                            }

                            // Notify
                            doNotify(activity, callback, errorCode, transactionId, clientPurchaseResult, errorTypeOfStorePurchase,
                                    pollTimes, pollInterval, msgJson, quantity, isFakePurchase);
                        }
                    });
        } catch (LCMException e) {
            LCMLog.e(TAG, e.getMessage(), e);
            // If the host config, and so the store provider, cannot be obtained, no store callback
            // comes to clear the resume block, and the server is still notified of a client
            // failure. This lets the order created earlier reach a final state.
            LCMSDK.shouldBlockResume(false);
            // errorCode 0 and an empty purchase result make doNotify report an ordinary client
            // failure to the server. The order created earlier still gets a server answer even
            // though the store never opened.
            doNotify(activity, callback, 0, transactionId, PURCHASE_STATE_FAILURE, null, pollTimes, pollInterval, new JSONObject(), quantity, isFakePurchase);
        }
    }

    /**
     * Counts one attempt and sends the client outcome to the server. The reply either becomes a
     * final callback, with polledTimes reset, or leads to another attempt through
     * recallIfNecessary_DoNotify. errorCode is used only for the 5555 checks; clientPurchaseStatus
     * decides how a failed notify request is treated.
     */
    private void doNotify(final Activity activity, final PurchaseCallback callback, final int errorCode, final String transactionId, final int clientPurchaseStatus, final String errorTypeOfStorePurchase,
                          final int pollTimes, final int pollInterval, final JSONObject purchaseResult, final int quantity, final boolean mIsFakePurchase) {
        // Incremented before the request, so the first attempt counts as 1.
        // recallIfNecessary_DoNotify compares this count with pollTimes to decide whether to try
        // again.
        polledTimes++;

        LCMLog.d(TAG, "Start to call doNotify() for the " + polledTimes + " times!");
        // Taken before the request, so the next attempt is spaced pollInterval from the start of
        // this attempt rather than from its reply.
        final long requestTime = System.currentTimeMillis();
        LCMLog.d(TAG, "transactionId: " + transactionId);
        LCMLog.d(TAG, "clientPurchaseStatus: " + clientPurchaseStatus);
        LCMLog.d(TAG, "purchaseResult: " + purchaseResult);

        LCMBankTask.getInstance(activity).notify(transactionId, clientPurchaseStatus, purchaseResult,

                new LCMBankTask.OnNotifyListener() {

                    @Override
                    public void onComplete(int paidBalance, int freeBalance,
                                           String orderStatus, String memo) {
                        LCMLog.d(TAG, "notify retrieve 'onComplete' callback. paidBalance:" + paidBalance + "; freeBalance: " + freeBalance + "; orderStatus: " + orderStatus + "; memo: " + memo);
                        LCMError error = null;
                        String purchaseResultStr = "\npurchaseResult: " + purchaseResult;
                        // The status should be four characters whose first digit is the client
                        // outcome: 0 success, 1 failure, 2 cancel, with the remaining digits for
                        // the server side. Anything else, including null, falls to the last
                        // branch.
                        if (orderStatus != null && orderStatus.length() == 4 && orderStatus.startsWith("0")) {
                            // 客户端成功
                            if ("0200".equals(orderStatus)) {
                                LCMLog.d(TAG, "0200\t客户端成功 服务器端订单成功");
                                if(!isFakePurchase) {
                                    if(!mApplication.isNewPay()) {
                                        onConsumeFinished(paidBalance, freeBalance, orderStatus, memo, activity, transactionId, quantity, purchaseResult, pollTimes, callback);
                                    } else {
                                        // Reads the storeType entry, not the apiProvider entry
                                        // that the tracking uses.
                                        Map map = mApplication.getStoreInfoMap();
                                        String storeName = (String) map.get("storeType");
                                        if (!storeName.equals("GOOGLE")) {
                                            LCMLog.w(TAG, "Not ignoreRealPurchase, purchase success and notify success, so track this purchase event!");
                                            LCMLog.d(TAG, "LCMSDK.advTypeList.size()=" + LCMSDK.advTypeList.size());
                                            onConsumeFinished(paidBalance, freeBalance, orderStatus, memo, activity, transactionId, quantity, purchaseResult, pollTimes, callback);
                                        } else {
                                            try{
                                                // Consume uses the storeInfoMap field set by
                                                // purchase. On success the wallet is reported. On
                                                // failure the client gets
                                                // BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR with code
                                                // 200, parsed from "0200".
                                                StoreProvider.getInstance(activity, storeInfoMap, HostConfig.getInstance().getDomain()).consume(activity, purchaseResult, transactionId, new StoreProvider.OnConsume() {
                                                    @Override
                                                    public void onConsumeComplete() {
                                                        LCMLog.d(TAG, "consume success");
                                                        onConsumeFinished(paidBalance, freeBalance, orderStatus, memo, activity, transactionId, quantity, purchaseResult, pollTimes, callback);
                                                    }

                                                    @Override
                                                    public void onConsumeError() {
                                                        LCMLog.e(TAG, "consume error");
                                                        LCMError error = new LCMError(Integer.parseInt(orderStatus), "consume error", ErrorType.BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR);
                                                        callback.onComplete(null, null, null, error);
                                                        polledTimes = 0;
                                                    }
                                                });
                                            }catch (Exception e){
                                                LCMLog.e(TAG, "storeprovider not exist");
                                            }
                                        }
                                    }
                                }
                            } else if ("0201".equals(orderStatus)) { // Client success, server order unknown
                                LCMLog.d(TAG, "0201\t客户端成功 服务器端订单未到账");
                                // 0201 is the only status here that leads to polling. The error is
                                // built now so that it becomes the final result once pollTimes is
                                // reached. Its code is the status as a number: "0201" gives 201.
                                error = new LCMError(Integer.parseInt(orderStatus), ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_UNKNOWN.getErrorMsg() + purchaseResultStr, ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_UNKNOWN);
                                recallIfNecessary_DoNotify(activity, callback, transactionId, clientPurchaseStatus,
                                        errorTypeOfStorePurchase, pollTimes, pollInterval, purchaseResult, quantity, mIsFakePurchase, requestTime, error);
                            } else if ("0202".endsWith(orderStatus)) { // Client success, server order cancel
                                LCMLog.d(TAG, "0202\t客户端成功 服务器端订单取消");
                                error = new LCMError(Integer.parseInt(orderStatus), ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_CANCEL.getErrorMsg() + purchaseResultStr, ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_CANCEL);
                                callback.onComplete(null, null, null, error);
                                LCMLog.d(TAG, "Notify result " + orderStatus + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
                                polledTimes = 0;
                            } else { // Client success, server order fail
                                // Any other 0xxx status, such as 0203, is a final server failure
                                // reported with the status as its code, for example 203.
                                LCMLog.d(TAG, "0203-9\t客户端成功 服务器端订单失败");
                                callback.onComplete(null, null, null, new LCMError(Integer.parseInt(orderStatus), ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_FAILURE.getErrorMsg() + purchaseResultStr, ErrorType.BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_FAILURE));
                                LCMLog.d(TAG, "Notify result " + orderStatus + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
                                polledTimes = 0;
                            }

                        } else if (orderStatus != null && orderStatus.length() == 4 &&
                                orderStatus.startsWith("1")) { // 1xxx purchase fail
                            LCMLog.d(TAG, orderStatus + "\t客户端失败 服务器端订单不关心");
                            // A 1xxx status is final: the client failed whatever the server's
                            // order state, so no polling happens. Example: "1500" gives code 1500
                            // with BANK_PURCHASE_FAILURE, or with the no-account type when
                            // errorCode was 5555.
                            ErrorType errorType = ErrorType.BANK_PURCHASE_FAILURE;
                            // 5555: no Google account
                            if (errorCode == 5555) {
                                errorType = ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT;
                            }
                            error = new LCMError(Integer.parseInt(orderStatus), errorType.getErrorMsg() + purchaseResultStr, errorType);
                            callback.onComplete(null, null, null, error);
                            LCMLog.d(TAG, "Notify result " + orderStatus + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
                            polledTimes = 0;

                        } else if (orderStatus != null && orderStatus.length() == 4 &&
                                orderStatus.startsWith("2")) { // 2xxx purchase cancel
                            LCMLog.d(TAG, orderStatus + "\t客户端取消 服务器端订单不关心");
                            // A 2xxx status is handled like 1xxx but always maps to
                            // BANK_PURCHASE_CANCEL, without the 5555 check.
                            ErrorType errorType = ErrorType.BANK_PURCHASE_CANCEL;
                            error = new LCMError(Integer.parseInt(orderStatus), errorType.getErrorMsg() + purchaseResultStr, errorType);
                            callback.onComplete(null, null, null, error);
                            LCMLog.d(TAG, "Notify result " + orderStatus + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
                            polledTimes = 0;

                        } else {
                            LCMLog.e(TAG, "Client purchase result unknown , impossible case");
                            ErrorType errorType = ErrorType.BANK_PURCHASE_RESULT_UNKNOWN;
                            // The no-account case leaves the purchase result out of the error
                            // message. A status that reaches here may be null or not a number;
                            // the error then carries the error type's own code.
                            boolean numeric = orderStatus != null && orderStatus.matches("\\d{1,9}");
                            if (errorCode == 5555) {
                                errorType = ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT;
                                error = new LCMError(numeric ? Integer.parseInt(orderStatus) : errorType.getErrorCode(), errorType.getErrorMsg(), errorType);
                            } else {
                                error = new LCMError(numeric ? Integer.parseInt(orderStatus) : errorType.getErrorCode(), errorType.getErrorMsg() + purchaseResultStr, errorType);
                            }
                            callback.onComplete(null, null, null, error);
                            LCMLog.d(TAG, "Notify result " + orderStatus + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
                            polledTimes = 0;
                        }

                        // polledTimes is read after the branch above has run, so a final branch
                        // that already reset it records 0 rather than the attempt count. The
                        // server memo and order status are recorded alongside.
                        try {
                            // To store track info
                            JSONObject extra = new JSONObject();
                            extra.put("storeType", storeInfoMap.get("apiProvider"));
                            extra.put("pollTimes", pollTimes);
                            extra.put("polledTimes", polledTimes);
                            extra.put("pollInterval", pollInterval);
                            extra.put("memo", memo);
                            extra.put("isFakePurchase", mIsFakePurchase);
                            extra.put("clientPurchaseStatus", clientPurchaseStatus);
                            extra.put("orderStatus", orderStatus);

                            if(!TextUtils.isEmpty(errorTypeOfStorePurchase)){
                                extra.put("errorTypeOfStorePurchase", errorTypeOfStorePurchase);
                            }

                            extra.put("purchaseResult", purchaseResult);
                            TrackManager.track(activity, "L-notify", null, transactionId, extra);
                        } catch (JSONException e) {
                            LCMLog.e(TAG, "Track order status failed", e);
                        }
                    }



                    @Override
                    public void onError(LCMError error) {
                        LCMLog.e(TAG, "notify error. LCMError: " + error);
                        String serverErrorMsg = error.getErrorMsg() + "\npurchaseResult: " + purchaseResult;
                        LCMError errorToReturn = null;

                        // Only a client success polls again. A client failure or cancel is final
                        // at once.
                        if (clientPurchaseStatus == PURCHASE_STATE_SUCCESS) {// Android客户端支付成功

                            LCMLog.d(TAG, "notify.onError(). status:0\t支付成功");
                            // The combined code puts the client digit before the server code; see
                            // genFinalNotifyErrorCode for how that works out numerically.
                            int finalErrorCode = genFinalNotifyErrorCode(clientPurchaseStatus, error.getErrorCode());
                            errorToReturn = new LCMError(finalErrorCode, serverErrorMsg, ErrorType.BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR);
                            recallIfNecessary_DoNotify(activity, callback, transactionId, clientPurchaseStatus,
                                    errorTypeOfStorePurchase, pollTimes, pollInterval, purchaseResult, quantity, mIsFakePurchase, requestTime, errorToReturn);
                        } else {// Android客户端支付失败或用户手动取消
                            // 5555 overrides the error type but keeps the combined code. Otherwise
                            // status 2 maps to the cancel type and status 1 to the failure type.
                            if (errorCode == 5555) {
                                int finalErrorCode = genFinalNotifyErrorCode(clientPurchaseStatus, error.getErrorCode());
                                errorToReturn = new LCMError(finalErrorCode, serverErrorMsg, ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT);
                            } else {
                                int finalErrorCode = genFinalNotifyErrorCode(clientPurchaseStatus, error.getErrorCode());
                                errorToReturn = new LCMError(finalErrorCode, serverErrorMsg, clientPurchaseStatus == PURCHASE_STATE_CANCEL ? ErrorType.BANK_PURCHASE_CANCEL_WITH_NOTIFY_ERROR : ErrorType.BANK_PURCHASE_FAILURE_WITH_NOTIFY_ERROR);
                            }
                            callback.onComplete(null, null, null, errorToReturn);
                            LCMLog.d(TAG, "Notify failed and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
                            polledTimes = 0;
                        }

                        // errorToReturn is assigned in both branches above before it is tracked
                        // here. Both the client-facing error and the raw server error are
                        // recorded, so the two codes can be compared.
                        try {
                            // To store track info
                            JSONObject extra = new JSONObject();
                            extra.put("storeType", storeInfoMap.get("apiProvider"));
                            extra.put("pollTimes", pollTimes);
                            extra.put("polledTimes", polledTimes);
                            extra.put("pollInterval", pollInterval);
                            extra.put("isFakePurchase", mIsFakePurchase);
                            extra.put("clientPurchaseStatus", clientPurchaseStatus);
                            extra.put("lcmError", errorToReturn.toString());
                            extra.put("serverError", error.toString());

                            if(!TextUtils.isEmpty(errorTypeOfStorePurchase)){
                                extra.put("errorTypeOfStorePurchase", errorTypeOfStorePurchase);
                            }
                            extra.put("purchaseResult", purchaseResult);
                            TrackManager.track(activity, "L-notify", null, transactionId, extra);
                        } catch (JSONException e) {
                            LCMLog.e(TAG, "Track order status failed", e);
                        }
                    }
                });
    }

    /**
     * Called only when polling gives up. It appends a JSON string holding transactionId and
     * purchaseResult to the lcm_notify_error_purchases string set. Equal strings collapse into one
     * entry because it is a Set. A null purchaseResult leaves that key out, since put with null
     * removes the key.
     */
    private void storeNotifyErrorPurchase(Activity activity, String transactionId, JSONObject purchaseResult) {
        LCMLog.d(TAG, "=======>Store notify-error purchase into SharedPreferences.");

        // data structure: {transactionId: "xxxxxxx-xxxxxxx-xxxxxx", purchaseResult: {XXXXXXXXXXXXXX}}
        JSONObject purchaseData = new JSONObject();

        try {
            purchaseData.put("transactionId", transactionId);
            purchaseData.put("purchaseResult", purchaseResult);

            ChangeEnvSpUtils preferencesUtils = new ChangeEnvSpUtils(activity);
            // get SP_NOTIFY_ERROR_PURCHASES from SharedPreferences
            Set<String> notifyErrorPurchases = preferencesUtils.getCommonStringSet("lcm_notify_error_purchases");

            // A null or empty stored set is replaced by a new HashSet before the entry is added.
            // Entries already stored are otherwise kept alongside the new one.
            if (notifyErrorPurchases == null || notifyErrorPurchases.isEmpty()) {
                notifyErrorPurchases = new HashSet<String>();
            }

            notifyErrorPurchases.add(purchaseData.toString());

            LCMLog.d(TAG, "Store the following purchases into SharedPreferences: ");

            outputStringSet(notifyErrorPurchases);

            preferencesUtils.setCommonStringSet("lcm_notify_error_purchases", notifyErrorPurchases);

        } catch (JSONException e) {
            // Only the JSON building can throw here; in that case the stored set is left
            // unchanged.
            LCMLog.e(TAG, "Store notify-error purchase locally error.", e);
        }
    }

    /**
     * Logs every stored entry between start and end markers. A null or empty set logs only the two
     * markers.
     */
    private void outputStringSet(Set<String> set) {
        LCMLog.d(TAG, "====================== SP_NOTIFY_ERROR_PURCHASES START ======================");
        if (set != null && !set.isEmpty()) {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                LCMLog.d(TAG, iterator.next());
            }
        }
        LCMLog.d(TAG, "====================== SP_NOTIFY_ERROR_PURCHASES END ======================");
    }

    /**
     * Decides between another notify attempt and giving up. Example with pollTimes 3: the first
     * attempt makes polledTimes 1 and 1 < 3 retries, and the second makes 2 and retries. On the
     * third, 3 < 3 fails, so the purchase is stored locally, the error goes to the callback and
     * the counter returns to 0.
     */
    private void recallIfNecessary_DoNotify(final Activity activity, final PurchaseCallback callback, final String transactionId, final int clientPurchaseStatus, final String errorTypeOfStorePurchase,
                                            final int pollTimes, final int pollInterval, final JSONObject purchaseResult, final int quantity, final boolean mIsFakePurchase, final long requestTime,
                                            LCMError error) {
        if (polledTimes < pollTimes) {
            LCMLog.d(TAG, "polledTimes=" + polledTimes + ", pollTimes=" + pollTimes + ", pollInterval=" + pollInterval);
            LCMLog.d(TAG, "PollTimes not reached, recall doNotifyAfterPurchaseSuccess()");
            // Milliseconds since the request of the attempt that just answered was sent.
            final int responseInterval = (int) (System.currentTimeMillis() - requestTime);
            LCMLog.d(TAG, "responseInterval=" + responseInterval + ", pollInterval=" + pollInterval);
            // Example: with pollInterval 2000 ms, a reply after 500 ms waits 1500 ms more. A reply
            // after 2500 ms, or any reply when pollInterval is 0, retries at once.
            if (responseInterval >= pollInterval) {
                LCMLog.d(TAG, "Response interval already over, call doNotifyAfterPurchaseSuccess() right now!");
                // Retries pass errorCode 0, so the 5555 handling in doNotify applies only to the
                // first attempt. The other arguments are forwarded unchanged.
                doNotify(activity, callback, 0, transactionId, clientPurchaseStatus, errorTypeOfStorePurchase, pollTimes, pollInterval, purchaseResult, quantity, mIsFakePurchase);
            } else {
                LCMLog.d(TAG, "Response interval has not reached pollInterval, wait (" + pollInterval + " - " + responseInterval + ")= " + (pollInterval - responseInterval) + " ms to recall doNotifyAfterPurchaseSuccess()!");
                // The Handler acts only on message what 0. The delay handed to the timer is the
                // remaining part of the interval.
                new CellphoneTimerManager(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0:
                                LCMLog.d(TAG, "Response interval reaches pollInterval, call doNotifyAfterPurchaseSuccess() right now!");
                                doNotify(activity, callback, 0, transactionId, clientPurchaseStatus, errorTypeOfStorePurchase, pollTimes, pollInterval, purchaseResult, quantity, mIsFakePurchase);
                                break;
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                }, (pollInterval - responseInterval), 1, 1).startTimer();
            }
        } else {
            // Polling is used up. The last error built by doNotify, for status 0201 or a failed
            // notify after a client success, becomes the final result.
            storeNotifyErrorPurchase(activity, transactionId, purchaseResult);
            LCMLog.d(TAG, "polledTimes=" + polledTimes + ", pollTimes=" + pollTimes);
            LCMLog.d(TAG, "PollTimes already reached, return the final result to client");
            callback.onComplete(null, null, null, error);
            LCMLog.d(TAG, "Notify limit reached and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
            polledTimes = 0;
        }
    }

    /**
     * Replaces the store step for sandbox or whitelisted purchases. The chosen item index 0, 1 or
     * 2 is sent to the server as success, failure or cancel. No store call is made, so the resume
     * block is never set on this path, and there is no store result to pass on.
     */
    private void showIgnoreRealPurchaseDialog(final Activity activity, final PurchaseCallback callback, final String transactionId,
                                              final int pollTimes, final int pollInterval, final int quantity, boolean isSandbox) {
        SPResource lcmResource = SPResource.getInstance(activity);

        // Title and items are looked up by resource name through SPResource. The title depends on
        // whether the sandbox flag or the whitelist caused the fake purchase.
        String title = isSandbox ? lcmResource.getString("lcm_sandbox_purchase_dialog_message") : lcmResource.getString("lcm_white_purchase_dialog_message");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);

        builder.setItems(lcmResource.getArrayId("lcm_sandbox_purchase_dialog_button_items"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                switch (which) {
                    case 0:
                        // Passes true as mIsFakePurchase so tracking marks the attempt as fake,
                        // and null as purchaseResult because the store was never called.
                        doNotify(activity,
                                callback,
                                0,
                                transactionId,
                                PURCHASE_STATE_SUCCESS,
                                null,
                                pollTimes,
                                pollInterval,
                                null,
                                quantity,
                                true);
                        break;
                    case 1:
                        doNotify(activity,
                                callback,
                                0,
                                transactionId,
                                PURCHASE_STATE_FAILURE,
                                null,
                                pollTimes,
                                pollInterval,
                                null,
                                quantity,
                                true);
                        break;
                    case 2:
                        doNotify(activity,
                                callback,
                                0,
                                transactionId,
                                PURCHASE_STATE_CANCEL,
                                null,
                                pollTimes,
                                pollInterval,
                                null,
                                quantity,
                                true);
                        break;
                    default:
                        break;
                }
            }
        });

        // Not cancelable, so back presses and outside taps do not close it; the user has to pick
        // an item for doNotify to run.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Final success step. It reports the purchase to each configured advertising provider, builds
     * the Wallet and order info, updates the local order record for this sku and calls back with
     * no error. An empty advTypeList only skips the advertising events.
     */
    @SuppressLint("NewApi")
    private void onConsumeFinished(int paidBalance, int freeBalance,
                                   String orderStatus, String memo, Activity activity, String transactionId, int quantity, JSONObject purchaseResult, int pollTimes, PurchaseCallback callback){
        for (String advType : LCMSDK.advTypeList) {
            LCMApplication application = (LCMApplication) activity.getApplication();
            Map storeInfoMap = application.getStoreInfoMap();
            String storeType = (String) storeInfoMap.get("storeType");
            String lcmProductID = application.getProductId();
            Map rawGameInfo = application.loadAppInfo();
            String affcode = (String) rawGameInfo.get(LCMSDK.AppInfoKeyEnum.AFFCODE);
            JSONObject params = null;
            try {
                params = new JSONObject();
                // revenue is sent as text of the double price, for example 4.99 becomes "4.99". A
                // JSONException skips only the event for that provider, not the success report.
                params.put("revenue", String.valueOf(getPrice()));
                params.put("sku", getSku());
                params.put("orderId", transactionId);
                params.put("quantity", quantity);
                params.put("currency", getCurrency());
                params.put("storeType", storeType);
                params.put("productId", lcmProductID);
                params.put("affcode", affcode);


                AdvertisementProvider.getInstance(activity, advType).trackEvent(activity, "trackPurchase", params);
            } catch (JSONException e) {
                LCMLog.e(TAG, "Generate JSONObject error, can not track this purchase by AppsFlyer", e);
            }
        }

        // Report success to client
        Wallet wallet = new Wallet(paidBalance, freeBalance, currency);

        // The result carries the server transaction id as orderId plus the store's payType. The
        // client receives the server balances in the Wallet and the server memo.
        JSONObject result = new JSONObject();

        try {
            result.put("orderId", transactionId);

            // A store result without payType gives an empty string. A null result gives null, and
            // putting null leaves the key out.
            String payType = purchaseResult == null ? null : purchaseResult.optString("payType");

            result.put("payType", payType);

            // If a put above throws, modifyOrder is skipped, but success is still reported below.
            OrderUtils orderUtils = new OrderUtils(mApplication);
            orderUtils.modifyOrder(getSku());

        } catch (JSONException e) {
            LCMLog.e(TAG, "Json error", e);
        }
        LCMLog.d(TAG, "polledTimes=" + polledTimes + ", pollTimes=" + pollTimes);
        callback.onComplete(wallet, result, memo, null);
        LCMLog.d(TAG, "Notify result " + orderStatus + " and already tracked, reset polledTimes to '0' to avoid unknown mistakes");
        // Reset after the callback, so the next purchase on this instance starts counting attempts
        // from 0.
        polledTimes = 0;
    }

    /**
     * Writes the client status digit and the server code as decimal text and parses them as one
     * number. Examples: status 1 with code 500 gives 1500; status 0 with code 500 gives "0500",
     * which parses to 500, so success codes carry no visible leading digit.
     */
    private int genFinalNotifyErrorCode(int clientPurchaseResult, int notifyErrorCode) {
        String finalErrorCode = "" + clientPurchaseResult + notifyErrorCode;
        LCMLog.i(TAG, "final notify errorCode = " + finalErrorCode);
        int result = Integer.parseInt(finalErrorCode);
        if (clientPurchaseResult == PURCHASE_STATE_SUCCESS) {
            LCMLog.i(TAG, "The first code is 0, so purchase succeeded, but final notify errorCode returned to client will be " + result);
        }

        return result;
    }

    @Override
    public String toString() {
        // Formats all eight constructor values in brace form; getAsList uses it to log each bundle
        // in the returned list.
        StringBuilder sb = new StringBuilder();
        sb.append("{sku:").append(sku).append(", ");
        sb.append("itemName:").append(itemName).append(", ");
        sb.append("bundleDesc:").append(bundleDesc).append(", ");
        sb.append("priceTier:").append(priceTier).append(", ");
        sb.append("value:").append(value).append(", ");
        sb.append("displayPrice:").append(displayPrice).append(", ");
        sb.append("price:").append(price).append(", ");
        sb.append("currency:").append(currency);
        sb.append("}");
        return sb.toString();
    }
}
