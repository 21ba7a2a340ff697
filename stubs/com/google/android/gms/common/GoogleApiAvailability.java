// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (Play services
// are not served here; the stand-ins in stubs/com/google/android/gms play their part).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The services are the stand-ins beside this class, built into the app, so they are always
     * present and current.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
