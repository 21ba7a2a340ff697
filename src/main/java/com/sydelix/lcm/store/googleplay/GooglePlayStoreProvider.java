/*
 * Connects the host SDK to Google Play in-app billing and to Google account sign-in. When an
 * optional auth provider class and its instance both load, many calls are forwarded to it by
 * reflection, and the caller's callbacks are wrapped in dynamic proxies of the provider's callback
 * interfaces. Otherwise a local flow runs on the account picker, GoogleAuthUtil and a private
 * SharedPreferences file. A purchase runs IAB setup and then a one-SKU inventory query. It then
 * consumes an owned copy, or launches a purchase and consumes it unless isNewPay is set, and it
 * tracks each stage. onCreate must run first so that mHelper exists, and the host must forward
 * onActivityResult so that picker, auth-recovery and purchase results arrive.
 */
package com.sydelix.lcm.store.googleplay;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sydelix.lcm.store.googleplay.track.TrackTask;
import com.sydelix.lcm.store.googleplay.util.IabHelper;
import com.sydelix.lcm.store.googleplay.util.IabResult;
import com.sydelix.lcm.store.googleplay.util.Inventory;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.store.googleplay.util.OrderUtils;
import com.sydelix.lcm.store.googleplay.util.PreferencesUtils;
import com.sydelix.lcm.store.googleplay.util.Purchase;
import com.sydelix.lcm.store.googleplay.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider of google play store which does purchase, authenticate and other
 * operations.
 */
public class GooglePlayStoreProvider {

	/**
	 * Request code for the account picker started in sendRequestAccountName. onActivityResult
	 * matches it to store the picked account name and then fetch a token.
	 */
	private static final int REQUEST_CODE_CHOOSE_GOOGLE_ACCOUNT = 9003;
	/**
	 * Scope string passed to GoogleAuthUtil.getToken in the local credential flow. The token
	 * returned for it becomes the "credential" value of the credential JSON.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	private static final String TAG = GooglePlayStoreProvider.class.getSimpleName();

	/**
	 * L SDK
	 */
	private static final String EXTENSION_FROM = "googleplay";
	/**
	 * Restricts the account picker to accounts of this type, so the chooser lists only Google
	 * accounts.
	 */
	private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	/**
	 * Written as "payType" into every success, failure and recovery JSON built here, so the caller
	 * can tell which store produced the result.
	 */
	private static final String GOOGLE = "google";
	/**
	 * Written as "loginMethod" into the credential JSON that the local flow hands to onGetToken.
	 */
	private static final String LOGIN_METHOD_GOOGLE = "google";
	/**
	 * Name of the private preferences file. The constructor opens it, and getSharedPreferences
	 * reopens it from mActivity if the field is ever null.
	 */
	private static final String LCM_GOOGLE_STORE_SHARED_PREFERENCES = "LCM_GOOGLE_STORE_SHARED_PREFERENCES";
	//current user info
	private static final String LCM_GOOGLE_STORE_USER_NAME = "LCM_GOOGLE_STORE_USER_NAME";
	/**
	 * Holds the picked account name next to LCM_GOOGLE_STORE_USER_NAME. Its absence is read as "no
	 * Google account", so a setup or inventory failure with response 3 is reported as
	 * GET_CREDENTIAL_GOOGLE_ACCOUNT_NOT_LOGIN. It is removed when setup fails outside a purchase.
	 */
	private static final String LCM_GOOGLE_STORE_USER_NAME_KEEP_SYNC_WITH_DEVICE = "LCM_GOOGLE_STORE_USER_NAME_KEEP_SYNC_WITH_DEVICE";

	/**
	 * Loaded with Class.forName in getAuthProviderClazz. When the load fails, the methods that
	 * delegate skip the provider, and only some of them have a local branch.
	 */
	private static final String AUTHPROVIDER_CLASS_NAME = "com.sydelix.lcm.store.dena.auth.AuthProvider";

	/**
	 * Callback interface proxied by getStoreAccount. The two method names below are matched as
	 * strings inside the InvocationHandler, so they must equal the interface's method names
	 * exactly.
	 */
	private static final String AUTHPROVIDER_GETSTOREACCOUNT_CALLBACK_CLASSNAME = "com.sydelix.lcm.store.dena.auth.OnGetStoreAccount";
	private static final String AUTHPROVIDER_GETSTOREACCOUNT_CALLBACK_METHOD_SUCCESS = "onSuccess";
	private static final String AUTHPROVIDER_GETSTOREACCOUNT_CALLBACK_METHOD_FAILED = "onError";

	/**
	 * Callback interface proxied by getStoreCredential. A call to onGetToken also stores its
	 * credential argument in mCredential before it is forwarded.
	 */
	private static final String AUTHPROVIDER_GETCREDENTIAL_CALLBACK_CLASSNAME = "com.sydelix.lcm.store.dena.auth.OnGetCredential";
	private static final String AUTHPROVIDER_GETCREDENTIAL_CALLBACK_METHOD_SUCCESS = "onGetToken";
	private static final String AUTHPROVIDER_GETCREDENTIAL_CALLBACK_METHOD_FAILED = "onError";

	/**
	 * Callback interface proxied by setOnLogoutListener. Only onLogout is translated, and its
	 * first argument is passed on as the reason message.
	 */
	private static final String AUTHPROVIDER_SETONLOGOUTLISTENER_CALLBACK_CLASSNAME = "com.sydelix.lcm.store.dena.auth.OnLogoutListener";
	private static final String AUTHPROVIDER_SETONLOGOUTLISTENER_CALLBACK_METHOD_ONLOGOUT = "onLogout";
	/**
	 * Set only when there is no auth provider. The local branch of logout invokes it with a null
	 * reason.
	 */
	private OnLogoutListener mOnLogoutListener;
    /**
     * Created on the first purchase and reused for later ones. Each purchase call swaps in its own
     * wrapper and request JSON before startSetup runs.
     */
    private LCMonIabSetupFinishedListener iabSetupFinishedListener;

	/**
	 * Google Play Store
	 */
	public static final String GOOGLE_ORDER = "google_order";
	/**
	 * Public keys for other code. Nothing in this class reads them.
	 */
	public static final String IS_GOOGLE_ORDER_CONSUME = "is_google_order_consume";

	/**
	 * Error codes of this SDK
	 */
	public static class ErrorCode {
		/**
		 * Purchase-stage codes passed to OnPurchaseWrapper.onError. PURCHASE_CANCEL is chosen only
		 * when the purchase result carries one of the two cancel responses named in doPurchase.
		 */
		public static final int PURCHASE_FAILURE = 1001;
		public static final int PURCHASE_CANCEL = 1002;
		public static final int PURCHASE_CONSUME_FAILURE = 1003;
		public static final int PURCHASE_QUERY_INVENTORY_FAILURE = 1004;
		public static final int STORE_ACCOUNT_CREATION_ERROR = 502;
		public static final int GET_CREDENTIAL_ERROR = 503;
		public static final int STORE_AUTH_ERROR = 501;
        /**
         * Replaces PURCHASE_FAILURE or PURCHASE_QUERY_INVENTORY_FAILURE when the IAB response is 3
         * and no account name is stored under the keep-sync key.
         */
        public static final int GET_CREDENTIAL_GOOGLE_ACCOUNT_NOT_LOGIN = 5555;

		/**
		 * Recovery and repay codes. RECOVERY_ITEM_NOT_SET is also what storeRepay reports for an
		 * empty or null SKU list.
		 */
		public static final int RECOVERY_FAILURE = 2001;
		public static final int RECOVERY_ITEM_NOT_SET = 2002;
        public static final int REPAY_FAILURE = 2003;
        public static final int REPAY_NOCONSUME = 2004;

        /**
         * Codes used by the store-account chain: 504 if the advertising ID lookup fails, 505 if
         * the device token fails, and 506 if the account ID lookup fails or no email is stored.
         */
        public static final int GET_ADVERTISING_ID_ERROR = 504;
		public static final int GET_DEVICE_TOKEN_ERROR = 505;
		public static final int GET_STORE_USER_ID_ERROR = 506;
	}

	/**
	 * Values written as "thirdPartyRecoveryResult" for each consumed purchase in
	 * processMultiConsumeResult.
	 */
	public static class RecoveryResult {
		public static final int RESULT_SUCCESS = 1;
		public static final int RESULT_FAILED = 0;
	}

	/**
	 * Callback of getAdvertisingIdInfoAsync. Both methods are called on the worker thread that
	 * made the lookup, not on the caller's thread.
	 */
	public interface OnGetAdvertisingIdInfo{
		void onGetAdvertisingIdInfo(String advertisingId, boolean limitAdTracking);
		void onError(int errorCode, String errMsg);
	}

	/**
	 * Error message
	 */
	private static final String ERROR_MSG_JSON_EXCEPTION = "JSONException occurred";
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to route results to the
	 * purchase flow or to the auth retry.
	 */
	private static final int REQUEST_CODE_PURCHASE = 9002;
	private static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 9001;

	private static final int EXIT_CODE = 2000;

	/**
	 * Created in onCreate, then disposed and set to null in onDestroy. Listeners check it for null
	 * because an async IAB result can arrive after onDestroy has run.
	 */
	private IabHelper mHelper;
	private Handler handler;
	/**
	 * Kept so that a second quit request dismisses a dialog that is still showing before it builds
	 * a new one.
	 */
	private AlertDialog quitConfirmDialog;

	/**
	 * Opened in the constructor. Later access goes through getSharedPreferences, which can rebuild
	 * it from mActivity.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Account name in use. It is read from preferences or set from the picker result, and it is
	 * reused by the auth retry in onActivityResult.
	 */
	private String email;
	/**
	 * Set by getStoreAccount and getStoreCredential. Tracking, OrderUtils and the needRecover
	 * picker path read it, and purchase does not set it.
	 */
	private Activity mActivity;
	/**
	 * Kept so that onActivityResult can report the outcome of the account picker or of the
	 * auth-recovery screen to the caller that started it.
	 */
	private OnGetCredential mOnGetCredential;
	/**
	 * Domain taken from the caller's original extra JSON before the constructor overwrites
	 * "domain". TrackTask receives this value.
	 */
	private String mLDomain;
	/**
	 * Rewritten extra JSON passed to the auth provider's getInstance. It stays null if the
	 * caller's extra cannot be parsed.
	 */
	private String extra;
	/**
	 * Marks that the setup now pending was started by purchase. onIabSetupFinished reports a
	 * failure to the buyer only when this flag is set, and it clears the flag after every setup
	 * result.
	 */
	private boolean isInPurchaseSartSetup = false;
    /**
     * Copied from each purchase request. When true, a successful purchase is returned without
     * consumption, and the caller later consumes it through consume().
     */
    private boolean isNewPay =false;

	/**
	 * Static, so getCredential can read it without an instance. The local flow stores the bare
	 * token here, while the provider path stores the whole credential JSON string.
	 */
	private static String mCredential;

	/**
	 * Instance returned by the provider's static getInstance. Together with authProviderClazz it
	 * decides whether a call is forwarded.
	 */
	private Object authProvider;
	private Class<?> authProviderClazz;
	private static boolean gfiMounted;
	private boolean mIsRepayFlag = false;

	/**
	 * Static values read from manifest metadata on every constructor call, so the most recent
	 * construction wins for all instances.
	 */
	private static String PROJECT_NUMBER;
	private static String BASE64_ENCODED_PUBLIC_KEY;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            Entrance activity in order to be used as parent of
	 *            authentication dialog.
	 * @param extra
	 *            JSON format extra data passed in.
	 */
	public GooglePlayStoreProvider(Activity activity, String extra) {
		super();
		SLog.init(activity);
		sharedPreferences = activity.getSharedPreferences(LCM_GOOGLE_STORE_SHARED_PREFERENCES, Activity.MODE_PRIVATE);
		PROJECT_NUMBER = Util.getMetadata(activity, "googleProjectNumber").toString();
		BASE64_ENCODED_PUBLIC_KEY = Util.getMetadata(activity, "googleBase64EncodedPublicKey").toString();
		SLog.d(TAG, "PROJECT_NUMBER=" + PROJECT_NUMBER);
		SLog.d(TAG, "BASE64_ENCODED_PUBLIC_KEY=" + BASE64_ENCODED_PUBLIC_KEY);
		try {
			// Reads the caller's own "domain" before the block below replaces it, so tracking and
			// the auth provider can end up with different domains.
			mLDomain = new JSONObject(extra).optString("domain");
		} catch (JSONException e) {
			SLog.e(TAG, "L domain get error.", e);
		}
		// process graft
		gfiMounted = false;

		// Re-parses extra and overwrites or adds domain (Util.getDomain plus "/tw"), sdk_version
		// and a fixed login_method. When extra is not valid JSON, both parses fail, so mLDomain
		// and this.extra stay null.
		try {
			// Get domain
			JSONObject extraJO = new JSONObject(extra);
			extraJO.put("domain", Util.getDomain(activity) + "/tw");
			// Get version
			extraJO.put("sdk_version", Util.getSDKVersion(activity));
			// Get login method
			extraJO.put("login_method", "DENA_A_TW");
			this.extra = extraJO.toString();
		} catch (JSONException e) {
			SLog.e(TAG, "L domain get error.", e);
		}
	}

	/**
	 * Check whether having tracks which have been failed to be reported to L.
	 * If it has, they will be reported now.
	 *
	 * @param credential
	 */
	private void checkLocalErrorTracks(String credential) {
		// Resends tracks that an earlier report could not deliver. They are stored under
		// "lcm_track" plus the credential, so only the tracks saved for the current credential are
		// found. With an empty credential nothing is read.
		SLog.d(TAG, "=======>checkLocalErrorTracks().");
		if (!TextUtils.isEmpty(credential)) {
			PreferencesUtils preferencesUtils = new PreferencesUtils(mActivity);
			Set<String> localTracks = preferencesUtils.getCommonStringSet("lcm_track" + credential);
			// A null or empty set is only logged, and TrackTask is not created.
			if (localTracks != null && localTracks.size() > 0) {
				SLog.d(TAG, "====================== LOCAL_ERROR_TRACKS START ======================");
				outputStringSet(localTracks);
				SLog.d(TAG, "====================== LOCAL_ERROR_TRACKS END ======================");
				TrackTask trackTask = TrackTask.getInstance(mActivity, mLDomain);
				trackTask.track(true, localTracks);
			} else {
				SLog.d(TAG, "No local error tracks need to be tracked");
			}
		}
	}

	/**
	 * Consume the purchases.
	 * 
	 * @param recoveryPurchases
	 *            The recovery purchases.
	 * @param onStoreRecovery
	 *            The callback.
	 */
	private void consumeMultiPurchases(List<Purchase> recoveryPurchases, final OnStoreRecovery onStoreRecovery) {
		// Consumes a batch of purchases in one async call. The listener turns the paired purchase
		// and result lists into the recovery JSON through processMultiConsumeResult.
		IabHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				SLog.d(TAG, "Multi consumption finished. size: " + purchases.size());
				SLog.d(TAG, "============================ Consumed purchase list ================================");
				// Indexes results with the same position as purchases, which relies on the helper
				// returning one result per purchase in the same order.
				for (int i = 0; i < purchases.size(); i++) {
					SLog.d(TAG, "Purchase: " + purchases.get(i) + ", result: " + results.get(i));
				}
				SLog.d(TAG, "============================ Consumed purchase list ================================");

				processMultiConsumeResult(purchases, results, onStoreRecovery);
			}
		};

		try {
			// If another IAB operation is still running, the exception below fires synchronously
			// and the batch is reported as RECOVERY_FAILURE without consuming anything.
			mHelper.consumeAsync(recoveryPurchases, consumeMultiFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			String errorMsg = "consumeAsync during consumeMultiPurchases failed. Msg: " + e.getMessage();
			SLog.e(TAG, errorMsg, e);
			onStoreRecovery.onError(ErrorCode.RECOVERY_FAILURE, errorMsg);
		}
	}

	private void doComsumeLater() {
	}

	/**
	 * Consume the purchase immediately.
	 * 
	 * @param purchase
	 *            The purchase.
	 * 
	 */
	private void doConsume(final Purchase purchase, final OnPurchaseWrapper onPurchaseWrapper, final String transactionId) {
		// Consumes one purchase and reports the result through onPurchaseWrapper. doIab uses it
		// for an already owned SKU, and doPurchase uses it after a new purchase when isNewPay is
		// false.
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				SLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				// A null helper means onDestroy ran while the consume was pending, so the result
				// cannot be trusted and is reported as a consume failure.
				if (mHelper == null) {
					onPurchaseWrapper.onError(ErrorCode.PURCHASE_CONSUME_FAILURE, genFinalFailureResult("onConsumeFinished, but IABHelper is null.").toString());
					return;
				}

				// On success, the purchase fields plus payType are tracked as "storeConsume" under
				// the caller's transactionId. The same object is then passed to onSuccess.
				if (result.isSuccess()) {
					SLog.d(TAG, "Consumption successful. Return the result to LCMSDK.");
					try {
						JSONObject infoJsonObject = new JSONObject();
						infoJsonObject.put("productId", purchase.getSku());
						infoJsonObject.put("orderId", purchase.getOrderId());
						infoJsonObject.put("packageName", purchase.getPackageName());
						infoJsonObject.put("purchaseTime", purchase.getPurchaseTime());
						infoJsonObject.put("purchaseState", purchase.getPurchaseState());
						infoJsonObject.put("developerPayload", purchase.getDeveloperPayload());
						infoJsonObject.put("purchaseToken", purchase.getToken());

						JSONObject resultJO = genFinalSuccessResult(infoJsonObject);
						TrackTask.getInstance(mActivity, mLDomain).trackOnGoingPurchase("storeConsume", null, transactionId, resultJO);
						onPurchaseWrapper.onSuccess(resultJO);
					} catch (JSONException _e) {
						SLog.e(TAG, _e.getMessage(), _e);
						String errorMsg = "doConsume error: " + _e.toString();
						onPurchaseWrapper.onError(ErrorCode.PURCHASE_CONSUME_FAILURE, genFinalFailureResult(errorMsg).toString());
					}
				} else {
					// On failure, errorMsg becomes a JSON text holding both messages and the
					// purchase fields. That text is then nested as the "errorMsg" string of the
					// failure result. With a null purchase, the plain message is kept.
					String errorMsg = "Consumption failed.";
					if (purchase != null) {
						JSONObject infoJsonObject;
						try {
							infoJsonObject = new JSONObject();
							infoJsonObject.put("productId", purchase.getSku());
							infoJsonObject.put("orderId", purchase.getOrderId());
							infoJsonObject.put("packageName", purchase.getPackageName());
							infoJsonObject.put("purchaseTime", purchase.getPurchaseTime());
							infoJsonObject.put("purchaseState", purchase.getPurchaseState());
							infoJsonObject.put("developerPayload", purchase.getDeveloperPayload());
							infoJsonObject.put("purchaseToken", purchase.getToken());
							JSONObject errorInfoJsonObject = new JSONObject();
							errorInfoJsonObject.put("lcmErrorMsg", "Consumption failed");
							errorInfoJsonObject.put("googleErrorMsg", result.getMessage());
							errorInfoJsonObject.put("googlePurchaseInfo", infoJsonObject);
							errorMsg = errorInfoJsonObject.toString();
						} catch (JSONException e) {
							SLog.e(TAG, e.getMessage(), e);
						}
					}
					SLog.e(TAG, errorMsg);
					onPurchaseWrapper.onError(ErrorCode.PURCHASE_CONSUME_FAILURE, genFinalFailureResult(errorMsg).toString());
				}

				SLog.d(TAG, "End consumption flow.");
			}
		};
		try {
			// Exceptions thrown while starting the consume are reported with the raw exception
			// message, not wrapped by genFinalFailureResult as the listener paths are.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (Exception _e) {
			onPurchaseWrapper.onError(ErrorCode.PURCHASE_CONSUME_FAILURE, _e.getMessage());
		}
	}

	/**
	 * Gets the credential from a google account.
	 * 
	 * @param context
	 *            The activity of authentication.
	 * @param email
	 *            The google account email.
	 * @param onGetCredential
	 *            The callback of getting credential.
	 */
	private void doGoogleAuthTask(final Context context, final String email, final OnGetCredential onGetCredential) {
		// Overload with needRecover false: a recoverable auth error opens Google's recovery screen
		// instead of the account picker.
		doGoogleAuthTask(context, email, onGetCredential, false);
	}

	/**
	 * GoogleAuthUtil.getToken blocks on network I/O, so it runs on a new thread, and every
	 * callback here fires on that thread. On success the caller gets {"from":"googleplay"} as
	 * extras and {"loginMethod":"google","credential":token} as the credential.
	 */
	private void doGoogleAuthTask(final Context context, final String email, final OnGetCredential onGetCredential, final boolean needRecover) {
		SLog.d(TAG, "doGoogleAuthTask");
		new Thread(new Runnable() {
			public void run() {
				String token = "";
				try {
					token = GoogleAuthUtil.getToken(context, email, SCOPE);
					JSONObject jsonObjectCredential = new JSONObject();
					jsonObjectCredential.put("loginMethod", LOGIN_METHOD_GOOGLE);
					jsonObjectCredential.put("credential", token);
					JSONObject extensionJO = new JSONObject();
					extensionJO.put("from", EXTENSION_FROM);

					mCredential = token;

					SLog.i(TAG, "extension:" + extensionJO);
					SLog.i(TAG, "json: loginMethod=" + LOGIN_METHOD_GOOGLE);
					onGetCredential.onGetToken(extensionJO.toString(), jsonObjectCredential.toString());
				} catch (UserRecoverableAuthException userRecoverableException) {
					SLog.e(TAG, "Caught UserRecoverableAuthException exception", userRecoverableException);
					// With needRecover false, the consent screen is started with the context cast
					// to Activity, so this path needs an Activity context. The callback is saved
					// for the REQUEST_CODE_RECOVER_FROM_AUTH_ERROR branch of onActivityResult.
					if (!needRecover) {
						// Unable to authenticate, but the user can fix this.
						// Forward the user to the appropriate activity.
						Intent intent = userRecoverableException.getIntent();
						((Activity) context).startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
						mOnGetCredential = onGetCredential;
					} else {
						// With needRecover true (the stored-email path of getStoreCredential), the
						// user picks an account again instead of seeing the consent screen. This
						// uses mActivity, not context.
						sendRequestAccountName(mActivity, onGetCredential);
					}
				} catch (Exception _e) {
					// Any other failure, including a JSONException while building the credential,
					// becomes GET_CREDENTIAL_ERROR with the exception text.
					String errorMsg = "GoogleAuthUtil.getToken error: " + _e.toString();
					SLog.e(TAG, errorMsg, _e);
					onGetCredential.onError(ErrorCode.GET_CREDENTIAL_ERROR, errorMsg);
				}
			}
		}).start();
	}

	/**
	 * Builds a store account from three lookups chained on worker threads: the Google account ID,
	 * then the advertising ID on a second thread, then the device token. onSuccess receives them
	 * as (storeUserId, deviceToken, advertisingId). getDeviceToken returns an empty string, so
	 * deviceToken is "".
	 */
	private void doGoogleAuthTask(final Context context, final String email, final OnGetStoreAccount onGetStoreAccount) {
		new Thread(new Runnable() {
			public void run() {
                SLog.d(TAG, "doGoogleAuthTask");
				try {
					final String storeUserId = GoogleAuthUtil.getAccountId(context, email);
					SLog.d(TAG, "storeUserId: " + storeUserId);

					// Runs only after getAccountId succeeded. Errors from the advertising ID
					// lookup are passed on with their own code, GET_ADVERTISING_ID_ERROR.
					getAdvertisingIdInfoAsync(context, new OnGetAdvertisingIdInfo() {

						@Override
						public void onGetAdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
							try {
								String deviceToken = getDeviceToken(context, PROJECT_NUMBER);
								SLog.d(TAG, "advertisingId: " + advertisingId);
								SLog.d(TAG, "deviceToken: " + deviceToken);
								onGetStoreAccount.onSuccess(storeUserId, deviceToken, advertisingId);
							} catch (IOException e) {
								SLog.e(TAG, "Error get device token", e);
								onGetStoreAccount.onError(ErrorCode.GET_DEVICE_TOKEN_ERROR, "Error get device token");
							}
						}

						@Override
						public void onError(int errorCode, String errMsg){
							SLog.e(TAG, errMsg);
							onGetStoreAccount.onError(errorCode, errMsg);
						}
					});

				} catch (GoogleAuthException _e1) {
					// Both checked failures of getAccountId map to GET_STORE_USER_ID_ERROR with
					// the exception text.
					String errorMsg = "GoogleAuthUtil.getAccountId error: " + _e1.toString();
					SLog.e(TAG, errorMsg, _e1);
					onGetStoreAccount.onError(ErrorCode.GET_STORE_USER_ID_ERROR, errorMsg);
				} catch (IOException _e1) {
					String errorMsg = "GoogleAuthUtil.getAccountId error: " + _e1.toString();
					SLog.e(TAG, errorMsg, _e1);
					onGetStoreAccount.onError(ErrorCode.GET_STORE_USER_ID_ERROR, errorMsg);
				}
			}
		}).start();
	}

	/**
	 * Do IAB here.
	 * 
	 * @param activity
	 *            The activity context.
	 * @param jsonObject
	 *            The purchase info.
	 * @param onPurchaseWrapper
	 *            Gives the L status updates.
	 */
	private void doIab(final Activity activity, JSONObject jsonObject, final OnPurchaseWrapper onPurchaseWrapper) {
		// Runs after IAB setup succeeded or was found already done. It queries the inventory for
		// the one requested SKU and then either consumes an owned copy or starts a new purchase
		// flow.
		SLog.d(TAG, "start doIab.");
		// optString returns "" for missing keys, so a request without "sku" still reaches the
		// query with an empty SKU. The payload key is spelled "developerPayLoad" with a capital L.
		final String transactionId = jsonObject.optString("transactionId");
		final String sku = jsonObject.optString("sku");
		final String developerPayLoad = jsonObject.optString("developerPayLoad");

		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				SLog.d(TAG, "Query inventory finished.");
				if (mHelper == null) {
					SLog.e(TAG, "onQueryInventoryFinished, but IABHelper is null.");
					onPurchaseWrapper.onError(ErrorCode.PURCHASE_QUERY_INVENTORY_FAILURE, genFinalFailureResult("onQueryInventoryFinished, but IABHelper is null.").toString());
					return;
				} else if (result.isFailure()) {
					int errorCode = ErrorCode.PURCHASE_QUERY_INVENTORY_FAILURE;
					String errorMsg = "Query inventory error. Cancel purchasing. IabResult:" + result.getMessage();
                    // Response 3 is mapped to the not-logged-in code only when no account name is
                    // stored under the keep-sync key; otherwise the generic query failure code
                    // stays.
                    if (result.getResponse() == 3) {
                        if (sharedPreferences.getString(LCM_GOOGLE_STORE_USER_NAME_KEEP_SYNC_WITH_DEVICE, null) == null) {
                            errorCode = ErrorCode.GET_CREDENTIAL_GOOGLE_ACCOUNT_NOT_LOGIN;
                            errorMsg = "Query inventory error. Maybe no google account. IabResult:" + result.getMessage();
                        }
                    }
					SLog.e(TAG, "errorMsg: " + errorMsg + ", errorCode: " + errorCode);
					onPurchaseWrapper.onError(errorCode, genFinalFailureResult(errorMsg).toString());
					return;
				} else {
					SLog.d(TAG, "Query inventory was successful.");
					String skuPrice = "";
					String skuTitle = "";
					String skuType = "";
					String skuDescription = "";
					// Without details the price, title, type and description stay "". They are
					// logged and tracked that way, and the purchase goes ahead.
					boolean hasDetail = inventory.hasDetails(sku);
					if (hasDetail) {
						skuPrice = inventory.getSkuDetails(sku).getPrice();
						skuTitle = inventory.getSkuDetails(sku).getTitle();
						skuType = inventory.getSkuDetails(sku).getType();
						skuDescription = inventory.getSkuDetails(sku).getDescription();
					}
					SLog.d(TAG, "hasDetail: " + hasDetail);
					SLog.d(TAG, "===================== SKU Details =====================");
					SLog.d(TAG, "SKU: " + sku);
					SLog.d(TAG, "Price: " + skuPrice);
					SLog.d(TAG, "Title: " + skuTitle);
					SLog.d(TAG, "Type: " + skuType);
					SLog.d(TAG, "Description: " + skuDescription);
					SLog.d(TAG, "===================== SKU Details =====================");

					// The SKU details are tracked as "storeQueryInventory". A JSONException here
					// only skips the track and does not stop the purchase.
					try {
						JSONObject infoJsonObject = new JSONObject();
						infoJsonObject.put("hasDetail", hasDetail);
						infoJsonObject.put("payType", GOOGLE);
						infoJsonObject.put("sku", sku);
						infoJsonObject.put("price", skuPrice);
						infoJsonObject.put("title", skuTitle);
						infoJsonObject.put("type", skuType);
						infoJsonObject.put("description", skuDescription);
						TrackTask.getInstance(mActivity, mLDomain).trackOnGoingPurchase("storeQueryInventory", null, transactionId, infoJsonObject);
					} catch (JSONException e) {
						SLog.e(TAG, "Track order status failed", e);
					}
					// An owned copy of the SKU is consumed instead of starting a new purchase. The
					// caller's wrapper then receives the result for that earlier purchase: for
					// example, an unconsumed purchase of the same SKU left from a crash is
					// returned, and no purchase screen is shown.
					if (inventory.hasPurchase(sku)) {
						String errorMsg = "SKU '" + sku + "' already owned, needs to be consumed!";
						SLog.w(TAG, errorMsg);
						doConsume(inventory.getPurchase(sku), onPurchaseWrapper, transactionId);
					} else {
						doPurchase(activity, sku, onPurchaseWrapper, developerPayLoad, transactionId);
					}
				}

			}
		};

		// Let's query inventory from google and check if item already has been
		// purchased.
		// Consume it before purchasing if it has been purchased
		SLog.d(TAG, "First, let's query inventory.");
		// The inventory query takes a list, so the single SKU is wrapped in a one-element list.
		List<String> skuList = new ArrayList<String>();
		skuList.add(sku);
		try {
			// Passes false for querySkuDetails and the SKU in the extra list. Failures to start
			// the query, such as another async operation in progress, are reported with the raw
			// message.
			queryInventory(false, skuList, mGotInventoryListener);
		} catch (Exception _e) {
			onPurchaseWrapper.onError(ErrorCode.PURCHASE_QUERY_INVENTORY_FAILURE, _e.getMessage());
		}
	}

	/**
	 * Do purchase against google play in its core thread.
	 * 
	 * @param product
	 *            The product sku.
	 * @param onPurchaseWrapper
	 * @param developerPayload
     * @param transactionId
	 */
	private void doPurchase(final Activity activity, final String product, final OnPurchaseWrapper onPurchaseWrapper, final String developerPayload, final String transactionId) {

		// Checks the purchase result in order: helper disposed, failed result, developer payload
		// check, then SKU match. Only a result that passes all four is saved, tracked and
		// consumed, or returned when isNewPay is set.
		IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (mHelper == null) {
					SLog.e(TAG, "onIabPurchaseFinished, but IABHelper is null.");
					onPurchaseWrapper.onError(ErrorCode.PURCHASE_FAILURE, genFinalFailureResult("onIabPurchaseFinished, but IABHelper is null.").toString());
				} else if (result.isFailure()) {
					SLog.e(TAG, "Error purchasing: " + result);
					// 1: user canceled in Google Play, -1005: user canceled in IabHelper
					if (result.getResponse() == 1 || result.getResponse() == -1005) {
						// The two responses named in the comment above become PURCHASE_CANCEL.
						// Every other failed response becomes PURCHASE_FAILURE with Google's
						// message.
						onPurchaseWrapper.onError(ErrorCode.PURCHASE_CANCEL, genFinalFailureResult(result.getMessage()).toString());
					} else {
						onPurchaseWrapper.onError(ErrorCode.PURCHASE_FAILURE, genFinalFailureResult(result.getMessage()).toString());
					}
				} else if (!verifyDeveloperPayload(info) || !TextUtils.equals(developerPayload, info.getDeveloperPayload())) {
					// Reached when the returned developer payload differs from the one sent to
					// launchPurchaseFlow. TextUtils.equals treats two nulls as equal.
					SLog.e(TAG, "Error purchasing. Authenticity verification failed.");
					onPurchaseWrapper.onError(ErrorCode.PURCHASE_FAILURE, genFinalFailureResult("Error purchasing. Authenticity verification failed.").toString());
				} else {
					SLog.d(TAG, "Purchase successful.");
					// The sale is accepted only if the returned SKU equals the requested one. On a
					// mismatch, nothing is saved or consumed.
					if (info.getSku().equals(product)) {
						// successfully purchased with current SKU.

                        JSONObject infoJsonObject = null;
						// The object carries both the raw purchase data (itemType, originaljson,
						// signature) and the flat fields. consume() later rebuilds a Purchase from
						// those three raw fields.
						try {
							infoJsonObject = new JSONObject();
							infoJsonObject.put("payType", GOOGLE);
							infoJsonObject.put("itemType", info.getItemType());
							infoJsonObject.put("sku", info.getSku());
							infoJsonObject.put("originaljson", info.getOriginalJson());
							infoJsonObject.put("isautorenewing", info.isAutoRenewing());
							infoJsonObject.put("signature", info.getSignature());

							infoJsonObject.put("productId", info.getSku());
							infoJsonObject.put("orderId", info.getOrderId());
							infoJsonObject.put("packageName", info.getPackageName());
							infoJsonObject.put("purchaseTime", info.getPurchaseTime());
							infoJsonObject.put("purchaseState", info.getPurchaseState());
							infoJsonObject.put("developerPayload", info.getDeveloperPayload());
							infoJsonObject.put("purchaseToken", info.getToken());

                            // store google order
                            try {
                                // The order is saved by SKU, together with the transactionId,
                                // before consumption starts. A failure to save is only logged and
                                // does not stop the purchase.
                                OrderUtils orderUtils = new OrderUtils(mActivity);
                                infoJsonObject.put("transactionId", transactionId);
                                orderUtils.addOrder(info.getSku(), infoJsonObject);
                                SLog.d(TAG, "doPurchase :google purchase info saved :: " + orderUtils.getOrders());
                            } catch (Exception e) {
                                SLog.d(TAG, "Json exception, save failed");
                            }
                            TrackTask.getInstance(mActivity, mLDomain).trackOnGoingPurchase("storePurchase", null, transactionId, infoJsonObject);
						} catch (JSONException e) {
							SLog.e(TAG, "Track order status failed", e);
						}

						SLog.d(TAG, "Purchase finished. Starting consumption. SKU:" + product);

                        // When isNewPay is set, the purchase stays unconsumed and the caller gets
                        // the purchase JSON built above. Otherwise consumption runs and its result
                        // becomes the final callback.
                        if (!isNewPay) {
                            doConsume(info, onPurchaseWrapper, transactionId);
                        } else {
                            onPurchaseWrapper.onSuccess(infoJsonObject);
                        }
					} else {
						SLog.e(TAG, "Sku mismatched!");
						onPurchaseWrapper.onError(ErrorCode.PURCHASE_FAILURE, genFinalFailureResult("Sku mismatched!").toString());
					}
				}

				return;
			}
		};

		try {
			// Starts Google's purchase screen with REQUEST_CODE_PURCHASE. Its result returns only
			// through onActivityResult, which passes it to mHelper.handleActivityResult and then
			// to the listener above.
			mHelper.launchPurchaseFlow(activity, product, REQUEST_CODE_PURCHASE, iabPurchaseFinishListener, developerPayload);
		} catch (Exception _e) {
			onPurchaseWrapper.onError(ErrorCode.PURCHASE_FAILURE, _e.getMessage());
		}
	}

	/**
	 * Generate single element of recoveryList.
	 * 
	 * @param payInfo
	 *            payInfo JSONObject for a Purchase.
	 * @param transactionId
	 *            The transaction id, taken from the developer payload.
	 * @return the single element of recoveryList.
	 * @throws JSONException
	 */
	private JSONObject genConsumeResultForOnePurchase(JSONObject payInfo, String transactionId) throws JSONException {
		// Produces one recoveryList entry shaped {"payInfo": {...}, "transactionId": ...}.
		// processMultiConsumeResult passes the purchase's developer payload as the transaction id.
		JSONObject element = new JSONObject();
		element.put("payInfo", payInfo);
		element.put("transactionId", transactionId);
        SLog.d(TAG,"recoveryList element: "+element);
		return element;
	}

	/**
	 * Builds {"payType":"google","errorMsg":...}. A JSONException is only logged, so callers
	 * always get an object back, at worst a partly filled one. Callers send its toString() to
	 * onError.
	 */
	private JSONObject genFinalFailureResult(String errorMessage) {
		JSONObject resultObj = new JSONObject();
		try {
			resultObj.put("payType", GOOGLE);
			resultObj.put("errorMsg", errorMessage);
		} catch (JSONException _e) {
			SLog.e(TAG, "Generate final failure result JSONObject error", _e);
		}
		return resultObj;
	}

	/**
	 * Generate the recovery result as configured by formatted data needs.
	 * 
	 * @param recoveryList
	 *            List of recovery result. list.
	 * @return The result of the whole recovery.
	 * @throws JSONException
	 */
	private JSONObject genFinalRecoveryResult(JSONArray recoveryList) throws JSONException {
		// Wraps the entries as {"recoveryList": [...]}. storeRecovery passes an empty array when
		// none of its SKUs is owned.
		JSONObject recoveryRes = new JSONObject();
		recoveryRes.put("recoveryList", recoveryList);
		return recoveryRes;
	}

	/**
	 * Adds payType to the caller's object and returns that same object, not a copy.
	 */
	private JSONObject genFinalSuccessResult(JSONObject infoJsonObject) {

		try {
			infoJsonObject.put("payType", GOOGLE);
		} catch (JSONException _e) {
			SLog.e(TAG, "Generate final success result JSONObject error", _e);
		}
		return infoJsonObject;
	}

	/**
	 * Uses the auth provider only if onCreate or getStoreCredential has already loaded it; this
	 * method does not load it. A failed reflective call falls through to the local path below.
	 */
	public void getStoreAccount(Activity activity, OnGetStoreAccount onGetStoreAccount) {
		SLog.d(TAG, "getStoreAccount");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
                ClassLoader classLoader = activity.getClassLoader();
                String callbackClassName = AUTHPROVIDER_GETSTOREACCOUNT_CALLBACK_CLASSNAME;
				Class<?> callbackClazz = classLoader.loadClass(callbackClassName);
				Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[] { callbackClazz }, new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object ret = null;
						if(method.getName().equals(AUTHPROVIDER_GETSTOREACCOUNT_CALLBACK_METHOD_SUCCESS)) {
							SLog.d(TAG, "com.sydelix.lcm.store.dena.auth.OnGetStoreAccount.onSuccess");
							// Arguments are cast by position as userId, deviceToken and
							// advertisingId, so the provider's onSuccess must pass three Strings
							// in that order.
							String userId = (String) args[0];
							String deviceToken = (String) args[1];
							String advertisingId = (String) args[2];
                            onGetStoreAccount.onSuccess(userId, deviceToken, advertisingId);
						} else if(method.getName().equals(AUTHPROVIDER_GETSTOREACCOUNT_CALLBACK_METHOD_FAILED)) {
							SLog.d(TAG, "com.sydelix.lcm.store.dena.auth.OnGetStoreAccount.onError");
							int error = (Integer) args[0];
							String message = (String) args[1];
                            onGetStoreAccount.onError(error, message);
						} else {
							ret = method.invoke(proxy, args);
						}
						return ret;
					}
				});
	            // getMethod needs the exact parameter types (Context, callback interface). A
	            // successful invoke returns at once, and the provider then answers through the
	            // proxy.
	            authProviderClazz.getMethod("getStoreAccount", Context.class, callbackClazz).invoke(authProvider, activity, proxy);
		        return;
			}
			catch (Exception ex) {
				SLog.e(TAG, "getStoreAccount from authProvider error.", ex);
			}
		}

		// Local path: the email is stored only after an account was chosen in the picker, so
		// before any sign-in this reports GET_STORE_USER_ID_ERROR at once.
		mActivity = activity;
		email = sharedPreferences.getString(LCM_GOOGLE_STORE_USER_NAME, null);
		if (!TextUtils.isEmpty(email)) {
			SLog.i(TAG, "email is not empy");
			SLog.i(TAG, "email:" + email);
			doGoogleAuthTask(activity, email, onGetStoreAccount);
		} else {
			onGetStoreAccount.onError(ErrorCode.GET_STORE_USER_ID_ERROR, "the email is null");
		}
	}

	/**
	 * Gets google account credential.
	 * 
	 * @param activity
	 *            The context.
	 * @param onGetCredential
	 *            The callback of getting credential from activity.
	 * @see com.google.android.gms.auth.GoogleAuthUtil
	 */
	public void getStoreCredential(Activity activity, final OnGetCredential onGetCredential) {
		// Tries the auth provider first, loading it if needed. Any exception in that attempt,
		// including a NullPointerException when the provider class is absent, moves to the local
		// Google flow in the catch block.
		mActivity = activity;

		try {
			authProviderClazz = getAuthProviderClazz();
			authProvider = getAuthProvider(activity, extra);

			ClassLoader classLoader = activity.getClassLoader();
			String callbackClassName = AUTHPROVIDER_GETCREDENTIAL_CALLBACK_CLASSNAME;
			Class<?> callbackClazz = classLoader.loadClass(callbackClassName);
			Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[] { callbackClazz }, new InvocationHandler() {

				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					Object ret = null;
					if(method.getName().equals(AUTHPROVIDER_GETCREDENTIAL_CALLBACK_METHOD_SUCCESS)) {
						SLog.d(TAG, "com.sydelix.lcm.store.dena.auth.OnGetCredential.onGetToken");
						String extrasJson = (String) args[0];
						String credentialJson = (String) args[1];
						// The provider path stores the whole credential JSON string as the
						// credential, while the local path stores only the bare token.
						mCredential = credentialJson;
						onGetCredential.onGetToken(extrasJson, credentialJson);
					} else if(method.getName().equals(AUTHPROVIDER_GETCREDENTIAL_CALLBACK_METHOD_FAILED)) {
						SLog.d(TAG, "com.sydelix.lcm.store.dena.auth.OnGetCredential.onError");
						int error = (Integer) args[0];
						String message = (String) args[1];
						onGetCredential.onError(error, message);
					} else {
						ret = method.invoke(proxy, args);
					}
					return ret;
				}
			});
            // Invoked with Activity and the callback interface as parameter types. The provider
            // answers later through the proxy.
            authProviderClazz.getMethod("getStoreCredential", Activity.class, callbackClazz).invoke(authProvider, activity, proxy);
		}
		catch (Exception ex) {
			SLog.e(TAG, "getStoreCredential from authProvider error.", ex);
			SLog.w(TAG, "getStoreCredential from authProvider error, use google play auth.");
			// The field is set before either branch, because a token retry in onActivityResult or
			// a picker result reports through this field.
			mOnGetCredential = onGetCredential;
			email = sharedPreferences.getString(LCM_GOOGLE_STORE_USER_NAME, null);
			// With a saved email, the token is requested silently, with needRecover true. If the
			// user must act, the account picker opens instead of the consent screen. Without an
			// email, the picker opens at once.
			if (!TextUtils.isEmpty(email)) {
				SLog.i(TAG, "emial is not empty, do sso login");
				doGoogleAuthTask(activity, email, mOnGetCredential, true);
			} else {
				sendRequestAccountName(activity, onGetCredential);
			}
		}
	}

	/**
	 * Get IdInfo from google play services to support enterprise
	 * advertising.
	 *
	 * @param context
	 * @param onGetAdvertisingInfo
     */
	public void getAdvertisingIdInfoAsync(final Context context, final OnGetAdvertisingIdInfo onGetAdvertisingInfo) {
		// AdvertisingIdClient.getAdvertisingIdInfo blocks, so it runs on a new thread. The
		// callback fires on that thread.
		new Thread(new Runnable() {
			public void run() {
				getIdThread(context, onGetAdvertisingInfo);
			}
		}).start();
	}


	/**
	 * Device token for notification push; always empty.
	 *
	 * @param context
	 * @param projectNumber
     * @return an empty string
     * @throws IOException
     */
	public String getDeviceToken(Context context, String projectNumber) throws IOException {
		return "";
	}

	/**
	 * Maps the four listed failures to GET_ADVERTISING_ID_ERROR with one fixed message. Any other
	 * exception is not caught here.
	 */
	private void getIdThread(Context context, OnGetAdvertisingIdInfo onGetAdvertisingInfo) {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			String advertisingId = adInfo.getId();
			boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
			// The limit-ad-tracking flag is passed on. getStoreAccount's listener ignores it and
			// uses only the ID.
			onGetAdvertisingInfo.onGetAdvertisingIdInfo(advertisingId, limitAdTracking);
		} catch (IOException e) {
			SLog.e(TAG, "Error getting advertisingId info", e);
			onGetAdvertisingInfo.onError(ErrorCode.GET_ADVERTISING_ID_ERROR, "Error getting advertisingId info");
		} catch (GooglePlayServicesNotAvailableException e) {
			SLog.e(TAG, "Error getting advertisingId info", e);
			onGetAdvertisingInfo.onError(ErrorCode.GET_ADVERTISING_ID_ERROR, "Error getting advertisingId info");
		} catch (IllegalStateException e) {
			SLog.e(TAG, "Error getting advertisingId info", e);
			onGetAdvertisingInfo.onError(ErrorCode.GET_ADVERTISING_ID_ERROR, "Error getting advertisingId info");
		} catch (GooglePlayServicesRepairableException e) {
			SLog.e(TAG, "Error getting advertisingId info", e);
			onGetAdvertisingInfo.onError(ErrorCode.GET_ADVERTISING_ID_ERROR, "Error getting advertisingId info");
		}
	}


	/**
	 * Gets the current credential the user used for login.
	 * 
	 * @return
	 */
	public static String getCredential() {
		// Returns null until a credential has been obtained in this process. The stored format
		// depends on which path produced it, as noted on mCredential.
		return mCredential;
	}

	/**
	 * Falls back to reopening the file from mActivity. That works only if mActivity has been set,
	 * and putString and cleanSharedPreferences depend on it.
	 */
	private SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = mActivity.getSharedPreferences(LCM_GOOGLE_STORE_SHARED_PREFERENCES, Activity.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	private static void outputStringSet(Set<String> stringSet) {
		if (stringSet == null || stringSet.isEmpty()) return;
		for (String string: stringSet) {
			SLog.d(TAG, string);
		}
	}

	/**
	 * Process the multi consume result.
	 * 
	 * @param purchases
	 *            Purchases whose consumption are finished.
	 * @param results
	 *            Results whose consumption are finished.
	 * @param onStoreRecovery
	 *            Callback.
	 */
	private void processMultiConsumeResult(List<Purchase> purchases, List<IabResult> results, OnStoreRecovery onStoreRecovery) {
		// Builds one recoveryList entry per purchase, pairing purchases.get(i) with
		// results.get(i). For example, if two purchases are consumed and only the first succeeds,
		// the list has results 1 and 0, and the second entry carries Google's message.
		JSONArray recoveryPurchaseList = new JSONArray();
		try {
			for (int i = 0; i < purchases.size(); i++) {
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				JSONObject infoJsonObject = new JSONObject();
				infoJsonObject.put("productId", purchase.getSku());
				infoJsonObject.put("orderId", purchase.getOrderId());
				infoJsonObject.put("packageName", purchase.getPackageName());
				infoJsonObject.put("purchaseTime", purchase.getPurchaseTime());
				infoJsonObject.put("purchaseState", purchase.getPurchaseState());
				infoJsonObject.put("developerPayload", purchase.getDeveloperPayload());
				infoJsonObject.put("purchaseToken", purchase.getToken());
				infoJsonObject.put("payType", GOOGLE);

				if (result.isSuccess()) {
					infoJsonObject.put("thirdPartyRecoveryResult", RecoveryResult.RESULT_SUCCESS);
					infoJsonObject.put("thirdPartyRecoveryErrorMsg", "");
				} else {
					infoJsonObject.put("thirdPartyRecoveryResult", RecoveryResult.RESULT_FAILED);
					infoJsonObject.put("thirdPartyRecoveryErrorMsg", result.getMessage());
				}

				// The purchase's developer payload is used as the entry's transactionId.
				JSONObject singlePurchaseRecoveryResult = genConsumeResultForOnePurchase(infoJsonObject, purchase.getDeveloperPayload());
				recoveryPurchaseList.put(singlePurchaseRecoveryResult);
			}
			// A single JSONException anywhere in the loop drops the whole list, and the caller
			// gets RECOVERY_FAILURE instead of a partial result.
			onStoreRecovery.onFinish(genFinalRecoveryResult(recoveryPurchaseList));
		} catch (JSONException e) {
			SLog.e(TAG, ERROR_MSG_JSON_EXCEPTION, e);
			onStoreRecovery.onError(ErrorCode.RECOVERY_FAILURE, ERROR_MSG_JSON_EXCEPTION);
		}
	}

	/**
	 * commit writes synchronously. A null value removes the key, which is how the keep-sync key is
	 * cleared in the setup listener.
	 */
	private void putString(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void queryInventory(boolean querySkuDetails, List<String> moreItemSkus, IabHelper.QueryInventoryFinishedListener _gotInventoryListener) throws IabHelper.IabAsyncInProgressException {
		SLog.d(TAG, "Query inventory.");
		// Passes null as the third argument. Throws IabAsyncInProgressException when another
		// helper operation is running, and the callers report that themselves.
		mHelper.queryInventoryAsync(querySkuDetails, moreItemSkus, null, _gotInventoryListener);
	}

	/**
	 * Opens the google account picker, or reports why Google Play services
	 * can't be used.
	 */
	private void sendRequestAccountName(Activity activity, OnGetCredential mOnGetCredential) {
		// Opens the Google account picker when Play services are available; the result comes back
		// under REQUEST_CODE_CHOOSE_GOOGLE_ACCOUNT. Otherwise it reports a readable status as
		// GET_CREDENTIAL_ERROR at once.
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int isPlayServiceAvailable = apiAvailability.isGooglePlayServicesAvailable(activity);
		SLog.i(TAG, "isGooglePlayServicesAvailable:" + isPlayServiceAvailable);
		if (isPlayServiceAvailable == ConnectionResult.SUCCESS) {
			// Only the allowed account types are passed; the other picker options are null or
			// false.
			Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE_GOOGLE }, false, null, null, null, null);
			activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_GOOGLE_ACCOUNT);
		} else {
            String message;
			switch (isPlayServiceAvailable) {
			case ConnectionResult.SERVICE_MISSING:
				message = "Google Play services is missing on this device.";
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				message = "The installed version of Google Play services is out of date.";
				break;
			case ConnectionResult.SERVICE_DISABLED:
				message = "The installed version of Google Play services has been disabled on this device.";
				break;
			case ConnectionResult.SERVICE_INVALID:
				message = "The version of the Google Play services installed on this device is not authentic.";
				break;
			case ConnectionResult.SERVICE_UPDATING:
				message = "Google Play service is currently being updated on this device.";
				break;
			default:
				message = "The current device does not support Google Play services.";
			}
			SLog.i(TAG, "message:" + message);
			// The parameter shadows the field of the same name. Callers store the same callback in
			// the field first, because onActivityResult reports the picker outcome through the
			// field.
			mOnGetCredential.onError(ErrorCode.GET_CREDENTIAL_ERROR, message);
		}
	}

	/**
	 * Shows a non-cancelable yes/no dialog whose texts come from SPResource keys. Pressing back or
	 * touching outside does not close it.
	 */
	private void showQuitConfirmDialog(Activity activity, final OnQuitListener onQuitListener) {
		if (quitConfirmDialog != null) {
			if (quitConfirmDialog.isShowing()) {
				quitConfirmDialog.dismiss();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(SPResource.getInstance(activity).getString("gpstore_quit_message"));
		builder.setCancelable(false);
		builder.setPositiveButton(SPResource.getInstance(activity).getString("gpstore_quit_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// With a null listener, the positive button neither dismisses the dialog nor
				// reports anything.
				if (onQuitListener != null) {
					dialog.dismiss();
					onQuitListener.onQuitComplete(null);
				}
			}
		});
		builder.setNegativeButton(SPResource.getInstance(activity).getString("gpstore_quit_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// Kept in the field so the next call can dismiss it if it is still showing.
		quitConfirmDialog = builder.create();
		quitConfirmDialog.show();

	}

	/**
	 * Setup listener shared by successive purchases. setOnPurchaseWrapperAndJo has to run before
	 * each startSetup, because onIabSetupFinished reads the wrapper and request JSON stored in it.
	 * The activity is fixed to the one from the first purchase.
	 */
	class LCMonIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
		private OnPurchaseWrapper mOnPurchaseWrapper;
		private JSONObject purchaseJson;
		private Activity activity;

		public LCMonIabSetupFinishedListener(Activity activity) {
			super();
			SLog.d(TAG, ", object: " + this);
			this.activity = activity;
		}

		public void onIabSetupFinished(IabResult result) {
			SLog.d(TAG, "Setup finished. isPurchaseOnGoing: " + mOnPurchaseWrapper.isPurchaseOnGoing + ", object: " + this);
			// On success, the purchase stored by the last setOnPurchaseWrapperAndJo call goes on
			// to the inventory query.
			if (result.isSuccess()) {
				SLog.d(TAG, "IabHelper setup successful.");
				doIab(activity, purchaseJson, mOnPurchaseWrapper);
			} else {
				// A failure goes to the buyer only if the wrapper says a purchase is in progress
				// and this setup was started by purchase. Any other failed setup is treated as
				// unrelated to a purchase.
				if (mOnPurchaseWrapper.isPurchaseOnGoing && isInPurchaseSartSetup) {
                    String message = "";
                    int errorCode = ErrorCode.PURCHASE_FAILURE;
                    // Response 3 without a stored keep-sync account becomes the not-logged-in
                    // code. With an account stored, the message notes that the account exists and
                    // the code stays PURCHASE_FAILURE.
                    if (result.getResponse() == 3) {
                        if (sharedPreferences.getString(LCM_GOOGLE_STORE_USER_NAME_KEEP_SYNC_WITH_DEVICE, null) == null) {
                            message = "Maybe no google account during iab setup. IABSetupMsg: " + result.getMessage();
                            errorCode = ErrorCode.GET_CREDENTIAL_GOOGLE_ACCOUNT_NOT_LOGIN;
                        } else {
                            message = "Google account is exist. IABSetupMsg: " + result.getMessage();
                        }
                    } else {
                        message = result.getMessage();
                    }
					mOnPurchaseWrapper.onError(errorCode, genFinalFailureResult(message).toString());
				} else {
					String msg = "Not during purchasing, onIabSetupFinishedListener maybe triggered by user removing google account, do nothing.  IABSetupMsg: " + result.getMessage();
					SLog.w(TAG, msg);
                    // Removes the keep-sync key, so a later setup or inventory failure with
                    // response 3 is reported as the not-logged-in code.
                    putString(LCM_GOOGLE_STORE_USER_NAME_KEEP_SYNC_WITH_DEVICE, null);
				}
			}
			// Cleared after every setup result, so a later setup not started by purchase does not
			// report to a finished buyer.
			isInPurchaseSartSetup = false;
		}

		public void setOnPurchaseWrapperAndJo(OnPurchaseWrapper oPurchaseWrapper, JSONObject jo) {
			mOnPurchaseWrapper = oPurchaseWrapper;
			purchaseJson = jo;
		}
	}

	/**
	 * Forwards to the provider's additionalFunction(Activity, Integer). Without a provider nothing
	 * happens.
	 */
	public void additionalFunction(Activity activity, Integer additional) {
		SLog.i(TAG, "additionalFunction(activity, additional)");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("additionalFunction", Activity.class, Integer.class).invoke(authProvider, activity, additional);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider additionalFunction error." + ex.toString(), ex);
			}
		}
	}

	/**
	 * Removes every key in the file, including both stored account names, so the next credential
	 * request opens the account picker.
	 */
	public void cleanSharedPreferences() {
		getSharedPreferences().edit().clear().commit();
	}

	/**
	 * Consumes a purchase returned earlier with isNewPay set. It rebuilds the Purchase from the
	 * itemType, originaljson and signature fields that doPurchase stored, re-runs IAB setup, then
	 * consumes. Outcomes are reported only as argument-less onSuccess or onError.
	 */
	public void consume(Activity activity, JSONObject infoJson, String transitionID, final OnConsume consume) {
		// previous purchase info
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			// Mirrors doConsume's listener: a disposed helper or a failed result calls onError,
			// and success tracks "storeConsume" under transitionID.
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				SLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				if (mHelper == null) {
					consume.onError();
					return;
				}

				if (result.isSuccess()) {
					SLog.d(TAG, "Consumption successful. Return the result to LCMSDK.");
					try {
                        JSONObject infoJsonObject = new JSONObject();
						infoJsonObject.put("productId", purchase.getSku());
						infoJsonObject.put("orderId", purchase.getOrderId());
						infoJsonObject.put("packageName", purchase.getPackageName());
						infoJsonObject.put("purchaseTime", purchase.getPurchaseTime());
						infoJsonObject.put("purchaseState", purchase.getPurchaseState());
						infoJsonObject.put("developerPayload", purchase.getDeveloperPayload());
						infoJsonObject.put("purchaseToken", purchase.getToken());
                        JSONObject resultJO = genFinalSuccessResult(infoJsonObject);
                        TrackTask.getInstance(mActivity, mLDomain).trackOnGoingPurchase("storeConsume", null, transitionID, resultJO);
						consume.onSuccess();
					} catch (JSONException _e) {
						SLog.e(TAG, _e.getMessage(), _e);
						String errorMsg = "doConsume error: " + _e.toString();
						consume.onError();
					}
				} else {
					consume.onError();
				}

				SLog.d(TAG, "End consumption flow.");
			}
		};
		try {
			// optString yields "" for missing fields, so a JSON that did not come from doPurchase
			// produces a Purchase built from empty strings.
			final String mItemType = infoJson.optString("itemType");
			final String mSignature = infoJson.optString("signature");
			final String mOriginaljson = infoJson.optString("originaljson");

			SLog.d(TAG, "purchase Success add by new");

			// startSetup runs on every call. Exceptions it throws, such as the
			// IllegalStateException that purchase treats as "already set up", end in the outer
			// catch as onError.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {

					if (result.isSuccess()) {
						if (mHelper == null) {
							Log.e(TAG, "object : mHelper is null ");
							return;
						}
						Log.e(TAG, "sucess setting up In-app Billing: " + result);

						try {
							SLog.d(TAG, "consumeAsync : start");
							// The consume runs only after a successful setup and with a live
							// helper.
							mHelper.consumeAsync(new Purchase(mItemType, mOriginaljson, mSignature), mConsumeFinishedListener);
						} catch (Exception e) {
							consume.onError();
						}

					}
				}
			});

		} catch (Exception e) {
			consume.onError();
		}
	}

	/**
	 * Forwards to the provider's hideMenubar(Activity). Without a provider nothing happens.
	 */
	public void hideMenubar(Activity activity) {
		SLog.i(TAG, "hideMenubar(activity)");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("hideMenubar", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onDestroy error." + ex.toString(), ex);
			}
		}
	}

	public void logout(Activity activity) {
		SLog.i(TAG, "logout");
		// With a provider, logout is forwarded and any logout notice comes from the provider
		// through the proxy set in setOnLogoutListener.
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("logout", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "logout from authProvider error.", ex);
			}
		}
		else {
			// Local logout clears the remembered email and every stored preference, then notifies
			// the locally stored listener with a null reason.
			SLog.w(TAG, "logout has nothing to do when store is Google");
	        email = null;
	        cleanSharedPreferences();
            if (mOnLogoutListener != null) {
		        mOnLogoutListener.onLogout(null);
	        }
		}
	}

	/**
	 * Forwards the result to the provider first, then handles this class's own request codes
	 * whether or not a provider exists.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultData) {
		SLog.i(TAG, "onActivityResult(). requestCode: " + requestCode + "; resultCode: " + resultCode);
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class).invoke(authProvider, activity, requestCode, resultCode, resultData);
			}
			catch (Exception ex) {
				SLog.e(TAG, "No method onActivityResult found.\n" + ex.toString(), ex);
			}
		}

		switch (requestCode) {
            case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR: {
                // A null result on the auth-recovery screen is reported as STORE_AUTH_ERROR before
                // resultCode is checked.
                if (resultData == null) {
                    SLog.w(TAG, "Unknown error,resultData is null.");
                    mOnGetCredential.onError(ErrorCode.STORE_AUTH_ERROR, "Unknown error,resultData is null.");
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    SLog.d(TAG, "result ok,try again.");
                    // After the user granted access, the token is requested again with the
                    // two-argument overload (needRecover false), so another recoverable error
                    // shows the consent screen again.
                    doGoogleAuthTask(mActivity, email, mOnGetCredential);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    SLog.w(TAG, "User rejected authorization.");
                    mOnGetCredential.onError(ErrorCode.STORE_AUTH_ERROR, "User rejected authorization.");
                } else {
                    SLog.w(TAG, "Unknown error.");
                    mOnGetCredential.onError(ErrorCode.STORE_AUTH_ERROR, "Unknown error.");
                }
                break;
            }
            case REQUEST_CODE_PURCHASE: {
                if (mHelper != null) {
                    // handleActivityResult delivers the purchase outcome to the listener built in
                    // doPurchase. Without a helper, the result is dropped.
                    if (mHelper.handleActivityResult(requestCode, resultCode, resultData)) {
                        SLog.d(TAG, "onActivityResult handled by IABUtil.");
                    }
                }
                break;
            }
            case REQUEST_CODE_CHOOSE_GOOGLE_ACCOUNT: {
                if (resultCode == Activity.RESULT_OK) {
                    // Every extra of the picker result is logged before the account name is taken
                    // from AccountManager.KEY_ACCOUNT_NAME.
                    Bundle bundle = resultData.getExtras();
                    for (String key : bundle.keySet()) {
                        String value = resultData.getStringExtra(key);
                        SLog.i(TAG, "key:" + key + "   value:" + value);
                    }
                    email = resultData.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // All preferences are cleared before the new name is written under both keys,
                    // so values stored for a previous account do not survive a change of account.
                    cleanSharedPreferences();
                    putString(LCM_GOOGLE_STORE_USER_NAME, email);
                    putString(LCM_GOOGLE_STORE_USER_NAME_KEEP_SYNC_WITH_DEVICE, email);
                    // Continues the credential request that opened the picker, using the callback
                    // saved in mOnGetCredential.
                    doGoogleAuthTask(activity, email, mOnGetCredential);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.i(TAG, "Cancel to get a google account");
                    mOnGetCredential.onError(ErrorCode.GET_CREDENTIAL_ERROR, "Cancel to get a google account");
                } else {
                    Log.i(TAG, "Failed to get google account");
                    mOnGetCredential.onError(ErrorCode.GET_CREDENTIAL_ERROR, "Failed to get google account");
                }
                break;
            }
		}
	}

	/**
	 * Forwards only the activity to the provider's onConfigurationChanged(Activity). newConfig is
	 * not passed on.
	 */
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		SLog.i(TAG, "onConfigurationChanged()");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("onConfigurationChanged", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onDestroy error." + ex.toString(), ex);
			}
		}
	}

	/**
	 * Must run before purchase, consume, recovery or repay, which all use mHelper. It loads the
	 * auth provider (cached after the first success), forwards onCreate to it, then builds the IAB
	 * helper.
	 */
	public void onCreate(Activity activity) {
		SLog.i(TAG, "onCreate()");
		handler = new Handler();
		
		authProviderClazz = getAuthProviderClazz();
		authProvider = getAuthProvider(activity, extra);
		if (authProvider != null && authProviderClazz != null) {
			try {
	            authProviderClazz.getMethod("onCreate", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.w(TAG, "AuthProvider onCreate error.", ex);
			}
		}

        String base64EncodedPublicKey = BASE64_ENCODED_PUBLIC_KEY;

		// Create the helper, passing it our context and the public key
		SLog.d(TAG, "Creating IAB helper.");
		// The public key comes from manifest metadata read in the constructor. Debug logging is
		// switched on for the helper.
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
	}

	/**
	 * Forwards onDestroy, then disposes the helper and sets it to null. Pending IAB listeners see
	 * the null and report a failure.
	 */
	public void onDestroy(Activity activity) {
		SLog.i(TAG, "onDestroy()");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("onDestroy", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onDestroy error." + ex.toString(), ex);
			}
		}

		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}

    /**
     * Forwards only to the provider's onPause(Activity). Without a provider nothing happens.
     */
    public void onPause(Activity activity) {
        SLog.d(TAG, "onPause");
        if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("onPause", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onResume error.It is normal in no grafting mode." + ex.toString(), ex);
			}
		}
    }

    /**
     * Looks up a provider method onRequestPermissionsResult(Activity) and passes only the
     * activity. The request code, permissions and grant results are not forwarded.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SLog.i(TAG, "onRequestPermissionsResult()");
        if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("onRequestPermissionsResult", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onDestroy error." + ex.toString(), ex);
			}
		}
    }

	/**
	 * Forwards only to the provider's onResume(Activity).
	 */
	public void onResume(Activity activity) {
		SLog.i(TAG, "onResume()");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("onResume", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onResume error." + ex.toString(), ex);
			}
		}
	}

	/**
	 * Purchase under google play. Sets up the IAB helper, queries the
	 * inventory, then purchases and consumes the item.
	 * 
	 * @param activity
	 *            The UI entrance activity
	 * @param jsonObject
	 *            JSON format of the L item id and other extra data.
	 * @param onPurchase
	 *            Callback to monitor the whole process including success
	 *            processing.
	 */
	public void purchase(Activity activity, JSONObject jsonObject, final OnPurchase onPurchase) {
		// Wraps the caller's callback, records isNewPay, and starts IAB setup. The shared setup
		// listener then runs doIab when setup succeeds.
		SLog.d(TAG, "Invoke purchase. item=" + jsonObject.toString());
        SLog.d(TAG, "Invoke purchase. isNewPay= " + jsonObject.optBoolean("isNewPay"));
        isNewPay = jsonObject.optBoolean("isNewPay");
		OnPurchaseWrapper purchaseWrapper = new OnPurchaseWrapper(onPurchase);

		SLog.d(TAG, "Check if IabHelper setup done.");
		try {
            // The listener is created once with this call's activity. Later calls only replace its
            // wrapper and request JSON.
            if (iabSetupFinishedListener == null) {
                iabSetupFinishedListener = new LCMonIabSetupFinishedListener(activity);
            }
            iabSetupFinishedListener.setOnPurchaseWrapperAndJo(purchaseWrapper, jsonObject);
			// isInPurchaseSartSetup is set only after startSetup returns without throwing, and
			// onIabSetupFinished uses it to decide whether to report a setup failure to this
			// purchase.
			mHelper.startSetup(iabSetupFinishedListener);
			isInPurchaseSartSetup = true;
		} catch (IllegalStateException _e) {
			SLog.w(TAG, _e.getMessage(), _e);
			SLog.d(TAG, "Iab setup maybe already finished.");
			// An IllegalStateException from startSetup is taken to mean setup was already done, so
			// the purchase skips setup and goes straight to the inventory query.
			doIab(activity, jsonObject, purchaseWrapper);
		}
	}

	/**
	 * Shows the local quit dialog. The provider is not consulted.
	 */
	public void quit(Activity activity, OnQuitListener onQuitListener) {
		SLog.i(TAG, "quit");
		showQuitConfirmDialog(activity, onQuitListener);
	}

	/**
	 * With a provider, the listener is attached through a proxy of the provider's logout callback.
	 * Without one, it is stored for the local branch of logout.
	 */
	public void setOnLogoutListener(Activity activity, final OnLogoutListener onLogoutListener) {
		SLog.i(TAG, "setOnLogoutListener");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				String callbackClassName = AUTHPROVIDER_SETONLOGOUTLISTENER_CALLBACK_CLASSNAME;
				Class<?> callbackClazz = classLoader.loadClass(callbackClassName);
				Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[] { callbackClazz }, new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object ret = null;
						if(method.getName().equals(AUTHPROVIDER_SETONLOGOUTLISTENER_CALLBACK_METHOD_ONLOGOUT)) {
							SLog.d(TAG, "com.sydelix.lcm.store.dena.auth.OnLogoutListener.onLogout");
							String reasonMsg = (String) args[0];
							onLogoutListener.onLogout(reasonMsg);
						} else {
							ret = method.invoke(proxy, args);
						}
						return ret;
					}
				});
	            authProviderClazz.getMethod("setOnLogoutListener", Activity.class, callbackClazz).invoke(authProvider, activity, proxy);
			}
			catch (Exception ex) {
				SLog.e(TAG, "setOnLogoutListener from authProvider error.", ex);
			}
		}
		else {
			mOnLogoutListener = onLogoutListener;
		}
	}

	/**
	 * Forwards to the provider's showMenubar(Activity). The next overload also passes a position.
	 */
	public void showMenubar(Activity activity) {
		SLog.i(TAG, "showMenubar(activity)");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("showMenubar", Activity.class).invoke(authProvider, activity);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onDestroy error." + ex.toString(), ex);
			}
		}
	}

	public void showMenubar(Activity activity, Integer position) {
		SLog.i(TAG, "showMenubar(activity, position)");
		if (authProviderClazz!=null && authProvider!=null) {
			try {
	            authProviderClazz.getMethod("showMenubar", Activity.class, Integer.class).invoke(authProvider, activity, position);
			}
			catch (Exception ex) {
				SLog.e(TAG, "AuthProvider onDestroy error." + ex.toString(), ex);
			}
		}
	}

	/**
	 * Consumes the purchases that storeRepay reported under "notConsume". It expects that value to
	 * be the List of Purchase objects storeRepay put there, and it reports through the same batch
	 * path as storeRecovery.
	 */
	public void storeNewRecovery(Activity activity, JSONObject jsonObject, OnStoreRecovery onStoreRecovery) {
        try {
            List<Purchase> notConsumedPurchases = (List<Purchase>) jsonObject.get("notConsume");
            SLog.i(TAG, "notConsumedPurchases:" + notConsumedPurchases);
            // With a null or empty list nothing is consumed and no callback fires.
            if (notConsumedPurchases != null && notConsumedPurchases.size() > 0) {
                consumeMultiPurchases(notConsumedPurchases, onStoreRecovery);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onStoreRecovery.onError(ErrorCode.RECOVERY_FAILURE, "consume error");
        }
    }

	/**
	 * Recovers purchases for the given SKUs: after setup, it queries the inventory and consumes
	 * every owned SKU in one batch. The recoveryList holds one entry per consumed purchase, or is
	 * empty when none of the SKUs is owned.
	 */
	public void storeRecovery(Activity activity, final List<String> skuList, final OnStoreRecovery onStoreRecovery) {
		for (String sku : skuList) {
			System.out.println(sku);
		}
		SLog.d(TAG, "skulist:" + skuList.size());

		SLog.d(TAG, "Recovery IAB");
		// An empty list is reported as RECOVERY_ITEM_NOT_SET without touching IAB.
		if (skuList != null && skuList.size() != 0) {
			final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					SLog.d(TAG, "Query inventory finished.");
					SLog.d(TAG, "Query inventory finished." + result.toString());

					if (mHelper == null) {
						SLog.e(TAG, "Store recovery onQueryInventoryFinished, but IABHelper is null.");
						onStoreRecovery.onError(ErrorCode.RECOVERY_FAILURE, "Store recovery onQueryInventoryFinished, but IABHelper is null.");
						return;
					} else if (result.isFailure()) {
						SLog.e(TAG, "Query inventory error.");
						onStoreRecovery.onError(ErrorCode.RECOVERY_FAILURE, "Query inventory error.");
						return;
					} else {
						SLog.i(TAG, "sku:" + skuList.toString());
						List<Purchase> purchases = new ArrayList<Purchase>();
						for (String mSku : skuList) {
							SLog.i(TAG, "sku:" + mSku);
							SLog.i(TAG, "hasPurchase:" + inventory.hasPurchase(mSku));
							// SKUs the inventory does not list as owned are skipped and do not
							// appear in the result.
							if (inventory.hasPurchase(mSku)) {
								String errorMsg = "SKU '" + mSku + "' already owned, needs to be consumed!";
								SLog.w(TAG, errorMsg);

								purchases.add(inventory.getPurchase(mSku));
							}
						}

						if (purchases.size() > 0) {
							consumeMultiPurchases(purchases, onStoreRecovery);
						} else {
							try {
								onStoreRecovery.onFinish(genFinalRecoveryResult(new JSONArray()));
							} catch (JSONException e) {
								SLog.e(TAG, ERROR_MSG_JSON_EXCEPTION, e);
								onStoreRecovery.onError(ErrorCode.RECOVERY_FAILURE, ERROR_MSG_JSON_EXCEPTION);
							}
						}
					}
				}
			};

			// Setup runs on every call before the query. The inventory query starts only when
			// setup succeeds.
			if (mHelper != null) {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (result.isSuccess()) {
							try {
								queryInventory(false, skuList, mGotInventoryListener);
							} catch (IabHelper.IabAsyncInProgressException e) {
								String errorMsg = e.getMessage();
								SLog.e(TAG, "Query inventory error. Message: " + errorMsg, e);
								onStoreRecovery.onError(ErrorCode.RECOVERY_FAILURE, errorMsg);
							}
						}
					}
				});
			}
		} else {
			onStoreRecovery.onError(ErrorCode.RECOVERY_ITEM_NOT_SET, "Sku list not specified");
		}
	}

	/**
	 * Like storeRecovery, but it only reports owned, unconsumed purchases and does not consume
	 * them. Missing SKUs give RECOVERY_ITEM_NOT_SET, and no owned SKU gives REPAY_NOCONSUME.
	 */
	public void storeRepay(Activity activity, final List<String> skuList, final OnStoreRepay onStoreRepay) {
		SLog.d(TAG, "storeRepay");
		for (String sku : skuList) {
			SLog.d(TAG, "skulist:" + sku);
		}
		SLog.d(TAG, "skulist:" + skuList.size());

		if (skuList != null && skuList.size() != 0) {
			final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	                SLog.d(TAG, "Query inventory finished.");
	                SLog.d(TAG, "Query inventory finished." + result.toString());

	                if (mHelper == null) {
	                    SLog.e(TAG, "Store recovery onQueryInventoryFinished, but IABHelper is null.");
	                    onStoreRepay.onError(ErrorCode.REPAY_FAILURE, "Store recovery onQueryInventoryFinished, but IABHelper is null.");
	                    return;
	                } else if (result.isFailure()) {
	                    SLog.e(TAG, "Query inventory error.");
	                    onStoreRepay.onError(ErrorCode.REPAY_FAILURE, "Query inventory error.");
	                    return;
	                } else {
	                    SLog.i(TAG, "sku:" + skuList.toString());
	                    List<Purchase> purchases = new ArrayList<Purchase>();
	                    for (String mSku : skuList) {
	                        SLog.i(TAG, "sku:" + mSku);
	                        SLog.i(TAG, "hasPurchase:" + inventory.hasPurchase(mSku));
	                        if (inventory.hasPurchase(mSku)) {
	                            String errorMsg = "SKU '" + mSku + "' already owned, needs to be consumed!";
	                            SLog.w(TAG, errorMsg);

	                            purchases.add(inventory.getPurchase(mSku));
	                        }
	                    }

	                    if (purchases.size() > 0) {
	                        SLog.i(TAG, "has no-consume purchase");
	                        // onSuccess fires once per owned purchase. With two owned SKUs, for
	                        // example, the caller gets two callbacks, each with its own payInfo
	                        // and both carrying the full list under "notConsume".
	                        for (Purchase purchase : purchases) {
	                            JSONObject repayJsonObject, mpayInfo;
	                            try {
	                                repayJsonObject = new JSONObject();
	                                // The developer payload is reported as the transactionId, and
	                                // "status" is always 0 here.
	                                repayJsonObject.put("transactionId", purchase.getDeveloperPayload());
	                                repayJsonObject.put("status", 0);
	                                mpayInfo = new JSONObject();
	                                mpayInfo.put("productId", purchase.getSku());
	                                mpayInfo.put("orderId", purchase.getOrderId());
	                                mpayInfo.put("packageName", purchase.getPackageName());
	                                mpayInfo.put("purchaseTime", purchase.getPurchaseTime());
	                                mpayInfo.put("purchaseState", purchase.getPurchaseState());
	                                mpayInfo.put("developerPayload", purchase.getDeveloperPayload());
	                                mpayInfo.put("purchaseToken", purchase.getToken());
	                                repayJsonObject.put("payInfo", mpayInfo);
	                                // Puts the Purchase list itself into the JSON so
	                                // storeNewRecovery can cast it back and consume those
	                                // purchases.
	                                repayJsonObject.put("notConsume", purchases);
	                                SLog.i(TAG, "has no-consume purchase: " + repayJsonObject);
	                                onStoreRepay.onSuccess(repayJsonObject);
	                            } catch (JSONException _e) {
	                                SLog.e(TAG, _e.getMessage(), _e);
	                                String errorMsg = "doRepay error: " + _e.toString();
	                                onStoreRepay.onError(ErrorCode.REPAY_FAILURE, errorMsg);
	                            }
	                        }
	                    } else {
	                        SLog.i(TAG, "no no-consume purchase");
	                        onStoreRepay.onError(ErrorCode.REPAY_NOCONSUME, "has not no-consume purchase");
	                    }
	                }
	            }
	        };

			if (mHelper != null) {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (result.isSuccess()) {
							try {
								queryInventory(false, skuList, mGotInventoryListener);
							} catch (IabHelper.IabAsyncInProgressException e) {
								String errorMsg = e.getMessage();
								SLog.e(TAG, "Query inventory error. Message: " + errorMsg, e);
								onStoreRepay.onError(ErrorCode.REPAY_FAILURE, errorMsg);
							}
						}
					}
				});
			}
		} else {
			onStoreRepay.onError(ErrorCode.RECOVERY_ITEM_NOT_SET, "Sku list not specified");
		}
	}

	/**
	 * The extra argument is only logged. Stored tracks are looked up by the static credential from
	 * the last sign-in, so this does nothing before a credential exists.
	 */
	public void storeTrack(Activity activity, String extra) {
		SLog.d(TAG, "storeTrack(). extra=" + extra);
		checkLocalErrorTracks(mCredential);
	}

	/**
	 * doPurchase also compares the returned payload with the one it sent, so that comparison is
	 * the only payload check a purchase goes through.
	 */
	boolean verifyDeveloperPayload(Purchase info) {
		String payload = info.getDeveloperPayload();

		// The developer payload is not verified; every purchase is accepted.
		return true;
	}

	/**
	 * Creates the provider through its static getInstance(Activity, String), passing the rewritten
	 * extra JSON, and caches it. When creation fails the field stays null, so the next caller
	 * tries again.
	 */
	private Object getAuthProvider(Activity activity, String extra) {
		if (authProvider == null) {
			try {
				authProviderClazz = getAuthProviderClazz();
				if (authProviderClazz != null) {
					authProvider = authProviderClazz.getMethod("getInstance", Activity.class, String.class).invoke(null, activity, extra);
				}
			}
			catch (Exception ex) {
				SLog.e(TAG, "getAuthProvider error.It is normal in no grafting mode.", ex);
			}
		}
		return authProvider;
	}
	
	/**
	 * Resolves the provider class by name once and caches it. If it is missing the field stays
	 * null and every later call retries the lookup.
	 */
	private Class<?> getAuthProviderClazz() {
		if (authProviderClazz == null) {
			try {
				authProviderClazz = Class.forName(AUTHPROVIDER_CLASS_NAME);
			}
			catch (ClassNotFoundException ex) {
				SLog.e(TAG, "getAuthProviderClazz error.It is normal in no grafting mode.", ex);
			}
		}
		return authProviderClazz;
	}

}
