/*
 * Stand-in for the Weibo SDK's User model: the id and name of a Weibo user, parsed from the open
 * API's user JSON. Public fields and the no-arg constructor also let fastjson build it.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String id;
    public String name;

    public User() {
    }

    /**
     * Reads "id" and "name" from a user object. Returns null for empty text or text that is not
     * a JSON object.
     */
    public static User parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            User user = new User();
            user.id = json.optString("id", "");
            user.name = json.optString("name", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", name=" + name + "}";
    }
}
