// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (Play services are not served here): Play services need an update or to be enabled.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
