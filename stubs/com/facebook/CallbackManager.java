// Stand-in for the Facebook SDK's com.facebook.CallbackManager (Facebook login is not served here).
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Facebook's login screen answers through the activity result. The stand-in starts no screen
     * and LoginManager answers by itself, so no activity result is Facebook's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
