/*
 * Extends Volley's JsonObjectRequest only to add an Authorization header; the body, the listeners
 * and the JSON parsing are the superclass's.
 */
package com.sydelix.lcm.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request that carries the session's access token, set by VolleyManager.onRunHttp, as a
 * bearer token.
 */
public class LCMJsonObjectRequest extends JsonObjectRequest {
    private String accessToken;

    public LCMJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Package-private, so only code in this package, such as VolleyManager.onRunHttp, sets it, and
     * that happens before the request is queued.
     */
    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call; with a null token it stays empty and no Authorization header
        // is sent.
        Map<String, String> headers = new HashMap<String, String>();
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }
}
