/*
 * Reads and writes one private SharedPreferences file whose name is the app's package name
 * followed by "_env_change.config". Each getter and setter fetches the preferences again rather
 * than caching them, and every write uses commit(), which saves synchronously and ignores the
 * boolean result. Missing keys return false, 0 or null unless a default is passed. String sets use
 * the native set type on API 11 and up, and a JSON array string on older devices. Besides the
 * generic accessors, three fixed keys hold a path, a URL and an unfinished-task flag.
 */
package com.sydelix.lcm.sdk.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeEnvSpUtils {

    /**
     * Made unique per app in the constructor; for example, the package com.example.app gives
     * "com.example.app_env_change.config".
     */
    private String PREFS_NAME = "env_change.config";

    private Context context;

    /**
     * The context is held for the object's whole lifetime and is used for every read and write.
     */
    public ChangeEnvSpUtils(Context context) {
        this.context = context;
		PREFS_NAME = context.getPackageName() + "_" + PREFS_NAME;
    }

    public boolean getCommonBoolean(String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public int getCommonInt(String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    public int getCommonInt(String key, int defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public String getCommonString(String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public String getCommonString(String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /**
     * The result is null when the key is absent, or on older devices when the stored string is
     * empty or not a JSON array. It is never an empty set created to stand for a missing key.
     */
    public Set<String> getCommonStringSet(String key) {
        
        SharedPreferences sP = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> result = null;
        
        // The branch on API 11 must mirror setCommonStringSet, or values written on one path
        // cannot be read on the other.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {// 11
            // Android documents that the returned set must not be modified; callers should copy it
            // before changing it.
            result = sP.getStringSet(key, null);
        }else{
            String strJsonArray = sP.getString(key, null);
            try {
                if(!TextUtils.isEmpty(strJsonArray)){
                    JSONArray jsonArray = new JSONArray(strJsonArray);
                    result = new HashSet<String>();
                    if (jsonArray!=null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            result.add(jsonArray.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error is only logged. If it happens while elements are being read, the
                // set filled so far is returned.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * This key and the two below are read and written only through these dedicated methods, never
     * through the generic ones.
     */
    public String getUTaskSPath() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("utask_spath", null);
    }

    public String getUTaskUrl() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("utask_url", null);
    }

    public boolean getUnfinishedTaskFlag() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("unfinished_flag", false);
    }

    public void setCommonBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setCommonInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setCommonString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit blocks until the write is on disk, so a value written just before
        // LCMSDK.reInitApp can be read back straight away.
        editor.commit();
    }

    public void setCommonStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {// 11
            editor.putStringSet(key, value);
        }else{
            // Stores the set as JSON text so the older branch of getCommonStringSet can parse it
            // back; element order is not kept.
            editor.putString(key, new JSONArray(value).toString());
        }
        editor.commit();
    }

    public void setUTaskSPath(String SPath) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("utask_spath", SPath);
        editor.commit();
    }

    public void setUTaskUrl(String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("utask_url", url);
        editor.commit();
    }

    public void setUnfinishedTaskFlag(boolean unfinished_flag) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("unfinished_flag", unfinished_flag);
        editor.commit();
    }
}
