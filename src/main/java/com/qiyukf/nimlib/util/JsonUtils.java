package com.qiyukf.nimlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe helpers over org.json: a missing key, a null container or invalid text gives null
 * (or 0 for numbers) instead of an exception.
 */
public final class JsonUtils {

    public static JSONObject parse(String json) {
        try {
            // A null input returns null before org.json is called, so it never throws.
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray parseArray(String json) {
        try {
            return json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getInt(JSONObject object, String key) {
        // optInt gives 0 both for a missing key and for a value that is not a number.
        return object == null ? 0 : object.optInt(key);
    }

    public static String getString(JSONObject object, String key) {
        // The has and isNull checks make a missing key or a JSON null come back as null, where
        // optString alone would give a text fallback.
        return object == null || !object.has(key) || object.isNull(key) ? null : object.optString(key);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    /**
     * Unlike the getters, there is no null check: the array must exist.
     */
    public static void put(JSONArray array, Object value) {
        array.put(value);
    }

    /**
     * The put methods take a non-null object and write through to it in place.
     */
    public static void putString(JSONObject object, String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // a null key is the only failure, and callers pass literals
        }
    }

    public static void putLong(JSONObject object, String key, long value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // as putString
        }
    }
}
