/*
 * Receives a social login's outcome: account JSON on success, otherwise an error code with a
 * message.
 */
package com.sydelix.lcm.socialprovider.facebook;

import org.json.JSONObject;

public interface OnGetSocialAccount {
	public void onGetSocialAccountSuccess(final JSONObject accountInfo);

	public void onGetSocialAccountError(final int errorCode, final String extraMessage);
}
