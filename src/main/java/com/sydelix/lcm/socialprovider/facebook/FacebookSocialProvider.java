/*
 * Runs a Facebook login and turns the logged-in user's profile into JSON for a listener supplied
 * by the caller. The constructor sets up logging and the SDK, and registers one login callback
 * whose success path passes the access token to a Graph "me" request. getSocialAccount stores the
 * listener, logs out any current session and starts a read-permission login. The host activity
 * must forward its onActivityResult here, or the registered callback never fires. Results reach
 * the listener either as the profile JSON or as an error code from ErrorCode.
 */
package com.sydelix.lcm.socialprovider.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookSocialProvider {
    private static final String TAG = FacebookSocialProvider.class.getSimpleName();
    /**
     * Read permissions asked for at login; the profile request below asks for fields that need
     * them, such as birthday and email.
     */
    private static final String[] PERMISSION_ARRAY = { "public_profile", "user_birthday", "email" };
    private List<String> permissions = Arrays.asList(PERMISSION_ARRAY);
    private CallbackManager callbackManager;
    /**
     * Listener of the latest getSocialAccount call. The callbacks registered in init read this
     * field only when they fire, so a newer call changes who receives a pending result.
     */
    private OnGetSocialAccount onGetSocialAccount;

    /**
     * Codes handed to the listener; 701 to 704 are the same numbers as in the LINE provider's
     * ErrorCode.
     */
    public static class ErrorCode{
        public static int PARAM_ERROR = 701; // 参数错误
        public static int LOGIN_FAILED = 702; // 登录发生错误
        public static int FETCH_USER_INFO_FAILED = 703; // 获取用户信息失败
        public static int LOGIN_CANCELED = 704; //　用户取消
    }

    /**
     * Logging is configured first so that the debug lines in init follow the stored or manifest
     * debug setting.
     */
    public FacebookSocialProvider(Activity activity) {
        SPLog.init(activity);
        init(activity);
    }

    /**
     * do facebook login
     *
     * @param activity
     */
    private void doLogin(final Activity activity) {
        SPLog.d(TAG, "do login");
        // Any current Facebook session is ended before the new login is requested.
        LoginManager.getInstance().logOut();
        final Handler handler = new Handler();
        // The login is posted 200 ms later to a Handler bound to the calling thread's Looper, so
        // it runs after logOut has returned; this Handler constructor needs a thread with a
        // Looper, such as the UI thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(activity,
                        permissions);
            }
        }, 200);
    }

    /**
     * Init the facebook SDK and register the callback
     *
     * @param activity
     */
    private void init(final Activity activity) {
        SPLog.d(TAG, "do init");
        // The SDK must be initialized before the CallbackManager is created and the callback is
        // registered.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the LoginManager singleton and only receives results that
        // onActivityResult passes into callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onCancel() {
                        SPLog.w(TAG, "facebook login canceled");
                        onGetSocialAccount.onGetSocialAccountError(ErrorCode.LOGIN_CANCELED,"User canceled login.");
                    }

                    @Override
                    public void onError(final FacebookException error) {
                        SPLog.e(TAG, "facebook login failed error", error);
                        onGetSocialAccount.onGetSocialAccountError(ErrorCode.LOGIN_FAILED,error.getMessage());
                    }

                    @Override
                    public void onSuccess(final LoginResult result) {
                        // A successful login is not reported yet: the token is first used to fetch
                        // the profile, and the listener is called when that request completes.
                        requestFacebookUserInfo(result.getAccessToken());
                    }
                });
    }

    /**
     * Get user information from facebook
     * @param accessToken
     */
    private void requestFacebookUserInfo(final AccessToken accessToken) {
        // Builds a Graph request for the token's own user; its callback runs after executeAsync
        // below finishes.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        SPLog.d(TAG, response.toString());
                        // Fields missing from the response come back from optString as empty
                        // strings, not null.
                        if (response.getError() == null) {
                            JSONObject obj = response.getJSONObject();
                            // json object to FacebookGraphUser
                            String id = obj.optString("id");
                            String birthday = obj.optString("birthday");
                            String name = obj.optString("name");
                            String gender = obj.optString("gender");
                            String link = obj.optString("link");
                            String locale = obj.optString("locale");
                            FacebookGraphUser user = new FacebookGraphUser(accessToken, id, birthday, name, gender, link, locale);
                            // The listener receives the JSON form of the user built from the token
                            // and these six fields.
                            onGetSocialAccount.onGetSocialAccountSuccess(user.toJson());
                        } else {
                            SPLog.e(TAG, "Fetching facebook user profile failed");
                            SPLog.e(TAG, response.getError().toString());
                            // A Graph error ends the flow with FETCH_USER_INFO_FAILED and the
                            // error's text as the message.
                            onGetSocialAccount.onGetSocialAccountError(ErrorCode.FETCH_USER_INFO_FAILED,response.getError().toString());
                        }
                    }
                });

        // The fields parameter selects which profile values the response contains; the callback
        // reads six of the seven listed, all except email.
        Bundle bundle = new Bundle();
        // user profile fields to request
        bundle.putString("fields", "id,name,email,gender,birthday,link,locale");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Get facebook account information
     * @param activity
     * @param channelId not used by this provider
     * @param onGetSocialAccount
     */
    public void getSocialAccount(final Activity activity, final String channelId, final OnGetSocialAccount onGetSocialAccount) {
        SPLog.d(TAG, "invoke getSocialAccount()");
        // The listener is stored before validation so that a missing activity can still be
        // reported through it; if the listener itself is null, there is nobody to call and the
        // problem is only logged.
        this.onGetSocialAccount = onGetSocialAccount;
        if(activity == null || onGetSocialAccount == null){
            if (this.onGetSocialAccount != null) {
                this.onGetSocialAccount.onGetSocialAccountError(ErrorCode.PARAM_ERROR,"activity & onGetSocialAccount could not bu null.");
            } else {
                SPLog.e(TAG, "activity & onGetSocialAccount could not bu null.");
            }
        } else{
            // Only the login is started here; the result arrives later through the callback
            // registered in init.
            doLogin(activity);
        }
    }

    /**
     * Call this from the host activity's onActivityResult; callbackManager dispatches the result
     * to the login callback registered in init.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        SPLog.d(TAG, "onActivityResult");
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This hook and the two that follow only write a debug line and keep no state.
     */
    public void onPause(final Activity activity) {
        SPLog.d(TAG, "onPause");
    }


    public void onResume(final Activity activity) {
        SPLog.d(TAG, "onResume");

    }

    public void onSaveInstanceState(final Activity activity, final Bundle outState) {
        SPLog.d(TAG, "onSaveInstanceState");
    }
}
