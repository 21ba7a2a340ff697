// Stand-in for the LINE login screen (LINE login is not served here), started for a result by
// LineLoginApi's intent. The LINE user of the app signs in to the channel at once: the user comes from
// the channel id and the app's package, the token is new for each login. Without a channel id the
// login fails.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.UUID;

public class LineLoginActivity extends Activity {

    private static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID);
        Intent result = new Intent();
        if (TextUtils.isEmpty(channelId)) {
            result.putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, LineApiResponseCode.INTERNAL_ERROR.name());
            setResult(RESULT_CANCELED, result);
        } else {
            String userId = "U" + UUID.nameUUIDFromBytes((channelId + " " + getPackageName()).getBytes()).toString().replace("-", "");
            result.putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, LineApiResponseCode.SUCCESS.name());
            result.putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
            result.putExtra(LineLoginApi.EXTRA_EXPIRES_IN, TOKEN_LIFETIME_MILLIS);
            result.putExtra(LineLoginApi.EXTRA_ISSUED_AT, System.currentTimeMillis());
            result.putExtra(LineLoginApi.EXTRA_USER_ID, userId);
            result.putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "LINE User " + userId.substring(1, 9));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
