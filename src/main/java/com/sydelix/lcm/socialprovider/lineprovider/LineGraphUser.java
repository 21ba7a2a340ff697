/*
 * Holds a LINE access token and user identity and converts them to a JSONObject by serializing the
 * object with Gson, then parsing the resulting text.
 */
package com.sydelix.lcm.socialprovider.lineprovider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.linesdk.LineAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LINE user data that can be converted to the JSON format.
 */
public class LineGraphUser {

	private static final String TAG = LineGraphUser.class.getSimpleName();
	private static final String GSON_DATE_FORMAT = "yyyy-MM-dd'T'hh:mm:ss";

    private LineAccessToken accessToken;
	private String userId;
	private String display_name;
	private String status_message;
	private String picture_url;

    /**
     * LineUtil uses this constructor after a successful login; status_message and picture_url stay
     * unset.
     */
    public LineGraphUser(LineAccessToken accessToken, String userId, String display_name) {
        super();
        this.accessToken = accessToken;
        this.userId = userId;
        this.display_name = display_name;
    }
	public LineGraphUser(LineAccessToken accessToken) {
		super();
		this.accessToken = accessToken;
	}

    /**
     * Gson names the JSON keys after the instance fields, such as userId and display_name; static
     * fields are left out, and so are null fields by default, so unset ones are absent. Returns
     * null if the Gson text cannot be parsed.
     */
    public JSONObject toJson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat(GSON_DATE_FORMAT);
		Gson gson = builder.create();
		String jsonString = gson.toJson(this);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            SPLog.e(TAG,"JSONObject generate error",e);
        }
        return jsonObject;
	}
}
