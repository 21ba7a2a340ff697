// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (GCM is not served here).
// The app's instance id comes from its package, and a token from that id, the sender and the scope, so
// the same app and sender always get the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("INVALID_SENDER");
        }
        return hash(packageName).substring(0, 11) + ":APA91b" + hash(packageName + " " + authorizedEntity + " " + scope);
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
    }
}
