// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
// (Play services are not served here): Play services are missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
