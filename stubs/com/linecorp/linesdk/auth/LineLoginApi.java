// Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi (LINE login is not served here).
// The login intent opens the stand-in's LineLoginActivity, which the app's manifest declares; the
// result intent it finishes with is read back here.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {

    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_RESPONSE_CODE = "response_code";
    static final String EXTRA_ACCESS_TOKEN = "access_token";
    static final String EXTRA_EXPIRES_IN = "expires_in";
    static final String EXTRA_ISSUED_AT = "issued_at";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_DISPLAY_NAME = "display_name";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineLoginActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null);
        }
        // A result intent with no response code makes valueOf throw here, where the LINE SDK gives
        // an INTERNAL_ERROR result instead.
        LineApiResponseCode responseCode = LineApiResponseCode.valueOf(intent.getStringExtra(EXTRA_RESPONSE_CODE));
        if (responseCode != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(responseCode, null, null);
        }
        LineAccessToken accessToken = new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN),
                intent.getLongExtra(EXTRA_EXPIRES_IN, 0), intent.getLongExtra(EXTRA_ISSUED_AT, 0));
        LineProfile profile = new LineProfile(intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_DISPLAY_NAME));
        return new LineLoginResult(responseCode, profile, new LineCredential(accessToken));
    }
}
