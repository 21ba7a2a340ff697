/*
 * Receives a LINE login's outcome: account JSON on success, otherwise an error code with a
 * message.
 */
package com.sydelix.lcm.socialprovider.lineprovider;

import org.json.JSONObject;

public interface OnGetSocialAccount {
    void onGetSocialAccountSuccess(final JSONObject accountInfo);

    void onGetSocialAccountError(final int errorCode, final String extraMessage);
}
