// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (Facebook login is not served here).
// The app's one Facebook user signs in at once: the user id comes from the app's package, the token is
// new for each login, and the registered callback gets it later on the main looper, as the SDK's does.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String packageName = FacebookSdk.getApplicationContext().getPackageName();
        String userId = Long.toString(UUID.nameUUIDFromBytes(("facebook " + packageName).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        final AccessToken accessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
