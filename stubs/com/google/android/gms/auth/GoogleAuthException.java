// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException (Google sign-in is
// not served here): the failure of a GoogleAuthUtil call.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
