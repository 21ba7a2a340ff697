package com.sydelix.lcm.socialprovider.cellphone;

import org.json.JSONObject;

/**
 * Receives either the account JSON (the phone number as "userId" and "phone_verify_code") or a
 * CellphoneSocialProvider.ErrorCode value with a message.
 */
public interface OnGetSocialAccount {
    void onGetSocialAccountSuccess(final JSONObject accountInfo);

    void onGetSocialAccountError(final int errorCode, final String extraMessage);
}
