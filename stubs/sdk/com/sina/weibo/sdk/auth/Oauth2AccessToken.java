/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken: a plain value holder for the OAuth 2 token of a
 * Weibo user (uid, token, expiry time, refresh token, phone number).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String mUid = "";
    private String mToken = "";
    private String mRefreshToken = "";
    private String mPhoneNum = "";
    /** When the token stops being valid, in milliseconds since the epoch; 0 when unknown. */
    private long mExpiresTime;

    public Oauth2AccessToken() {
    }

    /**
     * Reads "uid", "access_token", "expires_in" (seconds from now), "refresh_token" and
     * "phone_num". A missing key leaves that value empty; a null bundle gives an empty token.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (bundle == null) {
            return token;
        }
        token.setUid(getString(bundle, "uid"));
        token.setToken(getString(bundle, "access_token"));
        token.setRefreshToken(getString(bundle, "refresh_token"));
        token.mPhoneNum = getString(bundle, "phone_num");
        String expiresIn = getString(bundle, "expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            } catch (NumberFormatException e) {
                token.setExpiresTime(0);
            }
        }
        return token;
    }

    /** The value of a key as text, whether it was put as a string or a number; "" if absent. */
    private static String getString(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * True when there is a token and it has not expired.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }
}
