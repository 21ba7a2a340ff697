/*
 * Turns any subclass into an org.json JSONObject by having Gson write its fields to a string and
 * then parsing that string back. If the parse fails, the error is logged and null is returned.
 */
package com.sydelix.lcm.entity;

import com.sydelix.lcm.sdk.LCMLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEntity {

    public final static String TAG = BaseEntity.class.getSimpleName();

    public JSONObject toJson() {
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        Gson gson = gb.create();
        String json = gson.toJson(this);
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            LCMLog.e(TAG, "JSONObject generate error", e);
        }
        return obj;
    }
}
