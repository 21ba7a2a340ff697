// Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException (Google
// sign-in is not served here): a GoogleAuthUtil failure that the user can mend in the screen its intent opens.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return new Intent(intent);
    }
}
