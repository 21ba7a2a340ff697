package com.sydelix.lcm.sdk.authorize;

import android.content.Context;

import com.android.volley.Response;
import com.sydelix.lcm.common.ApiConst;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creates the session of a store credential and keeps it alive. Both answers carry accessToken
 * and userInfo. A refusal reaches onError as the VolleyError, whose networkResponse holds the
 * HTTP status and the JSON body: 403 the session is held elsewhere, 409 the user is frozen
 * (message "0" for a while, "1" for good), 410 an activation code is needed (message is the JSON
 * text of err_msg and layout_json).
 */
public class LCMSessionTask {
    private Context mContext;

    private LCMSessionTask(Context context) {
        mContext = context;
    }

    public static LCMSessionTask getInstance(Context context) {
        return new LCMSessionTask(context);
    }

    /**
     * credential is the store's credential JSON text; capability describes the app and device and
     * carries the activation code (activeCodeM) when one was set.
     */
    public void createSession(String credential, JSONObject capability, OnSessionListener listener) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("credential", credential);
        body.put("capability", capability);
        send(ApiConst.API_CREATE_SESSION, new JSONObject(body), listener);
    }

    /**
     * Renews the session of the current access token; action tells why (update, pause, resume).
     */
    public void updateSession(String action, OnSessionListener listener) {
        send(ApiConst.API_UPDATE_SESSION, new JSONObject(Collections.singletonMap("action", action)), listener);
    }

    private void send(String path, JSONObject body, final OnSessionListener listener) {
        LCMAuthorizationTask.send(mContext, path, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, listener);
    }

    public interface OnSessionListener extends LCMAuthorizationTask.ErrorListener {
        void onSuccess(JSONObject response);
    }
}
