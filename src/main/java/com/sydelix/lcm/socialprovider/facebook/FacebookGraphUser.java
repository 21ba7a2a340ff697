package com.sydelix.lcm.socialprovider.facebook;

import com.facebook.AccessToken;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook user data that can be converted to the JSON format. The Facebook id goes out as
 * "userId", which the SDK links.
 */
public class FacebookGraphUser {

	private static final String TAG = FacebookGraphUser.class.getSimpleName();

	private AccessToken accessToken;
	private String userId;
	private String birthday;
	private String name;
	private String gender;
	private String link;
	private String locale;

	public FacebookGraphUser(AccessToken accessToken, String userId, String birthday, String name,
			String gender, String link, String locale) {
		this.accessToken = accessToken;
		this.userId = userId;
		this.birthday = birthday;
		this.name = name;
		this.gender = gender;
		this.link = link;
		this.locale = locale;
	}

	/**
	 * Gson serializes every non-static field by its Java name, the token included, and omits
	 * fields that are null. Returns null if the output cannot be parsed back.
	 */
	public JSONObject toJson() {
		String jsonString = new Gson().toJson(this);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			SPLog.e(TAG, "JSONObject generate error", e);
		}
		return jsonObject;
	}
}
