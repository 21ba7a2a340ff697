/*
 * Keeps string sets in one private preferences file, separate from the file TrackLog reads. From
 * API 11 it uses the native string-set storage; on older versions the set is saved under the same
 * key as a JSON array string. getStringSet returns an empty set when the key is missing.
 * putStringSet and remove write at once through commit.
 */
package com.sydelix.lcm.track.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "LCM_TRACK_MANAGER_PREFERENCES";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * <pre>
     * get string set from SharedPreferences
     * </pre>
     * 
     * @param context - context
     * @param key - key
     * @return Set<String>
     */
    @SuppressLint("NewApi")
    public static Set<String> getStringSet(Context context, final String key) {
        SharedPreferences pref = getSharedPreferences(context);
        Set<String> value = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The empty default means callers get an empty set rather than null for a missing key.
            value = pref.getStringSet(key, new HashSet<String>());
        } else {
            value = new HashSet<String>();
            String json = pref.getString(key, null);
            // Malformed JSON only prints a stack trace. The result then holds whatever elements
            // were read before the failure, often none.
            if(!TextUtils.isEmpty(json)) {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    int length = jsonArray.length();
                    for(int i=0;i < length;i++) {
                        value.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * <pre>
     * put string set into SharedPreferences
     * </pre>
     * 
     * @param context - context
     * @param key - key
     * @param value - Set<String>
     */
    @SuppressLint("NewApi")
    public static void putStringSet(Context context, final String key, Set<String> value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // A null set writes nothing and leaves any stored value as it was; an empty set is stored
        // as empty.
        if (value != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                editor.putStringSet(key, value);
            } else {
                // simply use JSONArray to replace Set
                editor.putString(key, new JSONArray(value).toString());
            }
            // commit writes before it returns, so the next getStringSet sees the new set.
            editor.commit();
        }
    }

    /**
     * <pre>
     * remove key
     * </pre>
     * 
     * @param context - context
     * @param key - key
     */
    public static void remove(Context context, final String key) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }
}
