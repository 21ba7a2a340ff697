// Stand-in for the Facebook SDK's com.facebook.GraphRequest (Facebook's Graph API is not served here).
// /me is answered for the signed-in token with the user's id and name (those of the asked "fields"
// that the stand-in knows); a token that is no longer signed in gets Graph's error. The answer comes
// later on the main looper, as the SDK's does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {

    private static final int ERROR_INVALID_TOKEN = 190;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphResponse response = me();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse me() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null || !current.getToken().equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_INVALID_TOKEN, "Error validating access token."));
        }
        Map<String, String> known = new HashMap<String, String>();
        known.put("id", current.getUserId());
        known.put("name", "Facebook User " + current.getUserId());
        Map<String, String> user = new HashMap<String, String>();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            if (known.containsKey(field)) {
                user.put(field, known.get(field));
            }
        }
        return new GraphResponse(new JSONObject(user), null);
    }
}
