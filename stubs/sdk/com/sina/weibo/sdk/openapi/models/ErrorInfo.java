/*
 * Stand-in for the Weibo SDK's ErrorInfo model: an open API error ("error", "error_code",
 * "request"), parsed from the error JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

    public String error;
    public String error_code;
    public String request;

    /**
     * Reads the error JSON. Text that is not a JSON object (such as a plain exception message)
     * becomes the error itself, with no code or request. Returns null for empty text.
     */
    public static ErrorInfo parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject json = new JSONObject(jsonString);
            info.error = json.optString("error", "");
            info.error_code = json.optString("error_code", "");
            info.request = json.optString("request", "");
        } catch (JSONException e) {
            info.error = jsonString;
            info.error_code = "";
            info.request = "";
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code + ", request: " + request;
    }
}
