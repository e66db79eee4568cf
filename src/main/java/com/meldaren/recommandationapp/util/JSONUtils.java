package com.meldaren.recommandationapp.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient readers for org.json objects. A null object, a missing key, a JSON null or a value of
 * the wrong type gives the default instead of an exception: "" for strings, 0 for numbers, false
 * for booleans and null for objects and arrays. Numbers given as strings, such as "3", are
 * converted.
 */
public class JSONUtils {

    public static String getString(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key, "");
    }

    public static JSONObject getObject(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return null;
        }
        return jsonObject.optJSONObject(key);
    }

    public static JSONArray getArray(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return null;
        }
        return jsonObject.optJSONArray(key);
    }

    public static long getLong(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return 0L;
        }
        return jsonObject.optLong(key, 0L);
    }

    public static int getInt(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return 0;
        }
        return jsonObject.optInt(key, 0);
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return false;
        }
        return jsonObject.optBoolean(key, false);
    }
}
