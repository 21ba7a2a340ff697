package com.sydelix.lcm.sdk.bank;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.common.ApiConst;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.http.VolleyManager.OnError;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMError.ErrorType;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bank calls: the bundle list, orders and their notify, repay and recovery of unfinished
 * purchases, order tracks and the balance. Each goes to HostConfig's domain plus its ApiConst path
 * through the SDK's VolleyManager, which adds the session's token. The answers of notify and repay
 * carry the balance after the order and its orderStatus: the client's result (0 success, 1
 * failure, 2 cancel) followed by the server's order state (200 paid, 201 not paid yet, 202
 * cancelled, 203 failed).
 */
public class LCMBankTask {

    private static final String TAG = LCMBankTask.class.getSimpleName();

    private Context mContext;

    private LCMBankTask(Context context) {
        mContext = context;
    }

    /**
     * A task for the given context. The domain is read at each call, so a switched environment is
     * used at once.
     */
    public static LCMBankTask getInstance(Context context) {
        return new LCMBankTask(context);
    }

    public interface OnGetVCBundles extends OnError {
        void onComplete(List<VCBundle> vcBundles);
    }

    /**
     * The order: transactionId, pollTimes, pollInterval (seconds) and lidWhite.
     */
    public interface OnCreateOrder extends OnError {
        void onComplete(JSONObject order);
    }

    /**
     * The answer of notify and repay: the balance after the order, its orderStatus and the memo
     * the order was created with.
     */
    public interface OnNotifyListener extends OnError {
        void onComplete(int paidBalance, int freeBalance, String orderStatus, String memo);
    }

    public interface OnRecovery {
        void onComplete(JSONObject response);

        void onError(String error);
    }

    public void getVCBundles(final OnGetVCBundles listener) {
        send(Request.Method.GET, ApiConst.API_GET_AS_LIST, null, ErrorType.BANK_GET_VCBUNDLE_ERROR, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<VCBundle> vcBundles = new ArrayList<VCBundle>();
                JSONArray array = response.optJSONArray("vcBundles");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject b = array.optJSONObject(i);
                    vcBundles.add(new VCBundle(b.optString("sku"), b.optString("itemName"), b.optString("bundleDesc"),
                            b.optString("priceTier"), b.optInt("value"), b.optString("displayPrice"), b.optDouble("price"),
                            b.optString("currency")));
                }
                listener.onComplete(vcBundles);
            }
        }, listener);
    }

    public void createOrder(String sku, String quantity, String memo, final OnCreateOrder listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("sku", sku);
            body.put("quantity", quantity);
            body.put("memo", memo);
            send(Request.Method.POST, ApiConst.API_CREATE_ORDER, body, ErrorType.BANK_CREATE_ORDER_ERROR, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    listener.onComplete(response);
                }
            }, listener);
        } catch (JSONException e) {
            LCMLog.e(TAG, e.getMessage(), e);
            listener.onError(new LCMError(ErrorType.BANK_CREATE_ORDER_ERROR));
        }
    }

    /**
     * Tells the server the client's result of the order's store purchase (0 success, 1 failure, 2
     * cancel) with the store's own result, which the server checks before it pays the order.
     */
    public void notify(String transactionId, int status, JSONObject purchaseResult, OnNotifyListener listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("transactionId", transactionId);
            body.put("status", status);
            body.put("purchaseResult", purchaseResult);
            send(Request.Method.POST, ApiConst.API_NOTIFY, body, ErrorType.BANK_NOTIFY_ERROR, orderAnswer(listener), listener);
        } catch (JSONException e) {
            LCMLog.e(TAG, e.getMessage(), e);
            listener.onError(new LCMError(ErrorType.BANK_NOTIFY_ERROR));
        }
    }

    /**
     * Sends a store purchase that was never consumed (transactionId, status and payInfo) to be paid.
     */
    public void repay(JSONObject repay, OnNotifyListener listener) {
        send(Request.Method.POST, ApiConst.API_ORDER_REPAY, repay, ErrorType.BANK_REPAY_ERROR, orderAnswer(listener), listener);
    }

    /**
     * Sends the recoveryList of purchases whose notify never succeeded or that the store still
     * holds; the answer carries status and message.
     */
    public void recovery(JSONObject recoveries, final OnRecovery listener) {
        send(Request.Method.POST, ApiConst.API_RECOVERY, recoveries, ErrorType.LCM_ERROR, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onComplete(response);
            }
        }, new OnError() {
            @Override
            public void onError(LCMError error) {
                listener.onError(error.getErrorMsg());
            }
        });
    }

    /**
     * Sends order tracks. Local tracks were stored for the current user under "lcm_track" plus the
     * user id: they are removed once sent. Other tracks are stored there when sending fails.
     */
    public void track(final boolean local, final Set<String> tracks) {
        final String key = "lcm_track" + ((LCMApplication) mContext.getApplicationContext()).getCurrentUser().getUserId();
        final ChangeEnvSpUtils spUtils = new ChangeEnvSpUtils(mContext);
        try {
            JSONArray array = new JSONArray();
            for (String track : tracks) {
                array.put(new JSONObject(track));
            }
            JSONObject body = new JSONObject();
            body.put("tracks", array);
            send(Request.Method.POST, ApiConst.API_TRACK, body, ErrorType.LCM_ERROR, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (local) {
                        spUtils.setCommonStringSet(key, null);
                    }
                }
            }, new OnError() {
                @Override
                public void onError(LCMError error) {
                    if (!local) {
                        Set<String> stored = spUtils.getCommonStringSet(key);
                        stored = stored == null ? new HashSet<String>() : new HashSet<String>(stored);
                        stored.addAll(tracks);
                        spUtils.setCommonStringSet(key, stored);
                    }
                }
            });
        } catch (JSONException e) {
            LCMLog.e(TAG, "track error", e);
        }
    }

    public void getCurrentBalance(final Wallet.WalletCallback callback) {
        send(Request.Method.GET, ApiConst.API_GET_CURRENT_BALANCE, null, ErrorType.BANK_GET_CURRENT_BALANCE_ERROR, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onComplete(wallet(response), null);
            }
        }, new OnError() {
            @Override
            public void onError(LCMError error) {
                callback.onComplete(null, error);
            }
        });
    }

    /**
     * The balance with isShow, whether the game shows it.
     */
    public void getBalanceInfo(final Wallet.OnShowBalanceCallback callback) {
        send(Request.Method.GET, ApiConst.API_BALANCE_INFO, null, ErrorType.BANK_GET_BALANCE_INFO_ERROR, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onComplete(wallet(response), response.optBoolean("isShow"), null);
            }
        }, new OnError() {
            @Override
            public void onError(LCMError error) {
                callback.onComplete(null, false, error);
            }
        });
    }

    private static Wallet wallet(JSONObject response) {
        return new Wallet(response.optInt("paidBalance"), response.optInt("freeBalance"), response.optString("currency"));
    }

    private static Response.Listener<JSONObject> orderAnswer(final OnNotifyListener listener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onComplete(response.optInt("paidBalance"), response.optInt("freeBalance"),
                        response.optString("orderStatus", null), response.optString("memo", null));
            }
        };
    }

    private void send(int method, String path, JSONObject body, ErrorType errorType,
                      Response.Listener<JSONObject> listener, OnError onError) {
        VolleyManager.getInstance(mContext).send(method, path, body, errorType, listener, onError);
    }
}
