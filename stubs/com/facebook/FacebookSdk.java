// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (Facebook login is not served here): it keeps
// the app's context for the other stand-ins of com.facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
