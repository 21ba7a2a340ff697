// Stand-in for the Facebook SDK's com.facebook.FacebookException (Facebook login is not served here): a
// failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
