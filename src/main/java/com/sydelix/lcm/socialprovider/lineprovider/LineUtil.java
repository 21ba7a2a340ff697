/*
 * Runs the LINE login through one shared instance. authorization starts the LINE login activity
 * for a result, and doLinkResult, fed from the host's onActivityResult, turns the returned intent
 * into account JSON or an error code for the listener. The channel id and listener are kept on the
 * instance between these calls, so setLineId must come before authorization, and authorization
 * before doLinkResult. Static helpers show long or short toasts.
 */
package com.sydelix.lcm.socialprovider.lineprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

/**
 * implements common util methods for LINE platform
 */
public class LineUtil {
    private static final String TAG = LineUtil.class.getSimpleName();
    /**
     * Request code for the login activity; doLinkResult only handles results that carry this
     * value.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Created by the first getInstance call. Each call hands it the caller's Activity, so login
     * starts from the live one, also after the Activity was made again.
     */
    private static LineUtil instance = null;
    private Activity mActivity;
    /**
     * Set by authorization and read by doLinkResult; it is not cleared after a result, so a later
     * result with the same request code also goes to it.
     */
    private OnGetSocialAccount mOnGetSocialAccount;
    private SPResource R;

    /**
     * Set by setLineId and read when authorization builds the login intent.
     */
    private String CHANNEL_ID;

    private LineUtil(Activity activity) {
        SPLog.d(TAG, "Instantiate " + TAG);
        mActivity = activity;
        R = SPResource.getInstance(activity);
    }

    public static LineUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new LineUtil(activity);
        }
        instance.mActivity = activity;
        return instance;
    }

    /**
     * The int overloads take a string resource id, and the String overloads show the text as
     * given.
     */
    public static void showLongToast(Context context, int sourceId) {
        Toast.makeText(context, sourceId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, int sourceId) {
        Toast.makeText(context, sourceId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void authorization(OnGetSocialAccount onGetSocialAccount) {
        SPLog.d(TAG, "authorization");
        mOnGetSocialAccount = onGetSocialAccount;
        // If the intent cannot be built or started, the listener gets LOGIN_FAILED.
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(mActivity, CHANNEL_ID);
            mActivity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            SPLog.e("ERROR", e.toString());
            mOnGetSocialAccount.onGetSocialAccountError(LineSocialProvider.ErrorCode.LOGIN_FAILED, e.toString());
        }
    }

    public void doLinkResult(int requestCode, Intent data) {
        // Results with any other request code are only logged, and the listener is not called.
        if (requestCode != REQUEST_CODE) {
            SPLog.e(TAG, "unsuppoorted Request!");
        } else {
            // The response code of the parsed result selects which listener call follows.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            SPLog.d(TAG, "--------------------------");
            SPLog.d(TAG, "" + result);
            SPLog.d(TAG, "--------------------------");
            switch (result.getResponseCode()) {

                // On success the token, user id and display name become the account JSON. Any
                // exception while reading them, building the JSON or running the listener's own
                // success method is reported as CALLBACK_ERROR.
                case SUCCESS:
                    // Without a listener a successful result is dropped without a log line, unlike
                    // the other two branches.
                    if (mOnGetSocialAccount != null) {
                        try {
                            LineAccessToken lineAccessToken = result.getLineCredential().getAccessToken();
                            String userId = result.getLineProfile().getUserId();
                            String user_name = result.getLineProfile().getDisplayName();
                            LineGraphUser user = new LineGraphUser(lineAccessToken, userId, user_name);
                            mOnGetSocialAccount.onGetSocialAccountSuccess(user.toJson());
                        } catch (Exception e){
                            mOnGetSocialAccount.onGetSocialAccountError(LineSocialProvider.ErrorCode.CALLBACK_ERROR,"mOnGetSocialAccount cannot be null!");
                        }
                    }
                    break;
                case CANCEL:
                    SPLog.d(TAG, "User canceled");
                    if (mOnGetSocialAccount != null) {
                        mOnGetSocialAccount.onGetSocialAccountError(LineSocialProvider.ErrorCode.LOGIN_CANCELED, "User canceled");
                    } else {
                        SPLog.e(TAG, "mOnGetSocialAccount cannot be null!");
                    }
                    break;
                // Every response code other than SUCCESS and CANCEL becomes LOGIN_FAILED.
                default:
                    SPLog.d(TAG, "login failed");
                    if (mOnGetSocialAccount != null) {
                        mOnGetSocialAccount.onGetSocialAccountError(LineSocialProvider.ErrorCode.LOGIN_FAILED, "login failed");
                    } else {
                        SPLog.e(TAG, "mOnGetSocialAccount cannot be null!");
                    }
                    break;
            }
        }
    }

    /**
     * Must be called before authorization; LineSocialProvider.doLink does so on every login.
     */
    public void setLineId(String channelId) {
        this.CHANNEL_ID = channelId;
    }
}
