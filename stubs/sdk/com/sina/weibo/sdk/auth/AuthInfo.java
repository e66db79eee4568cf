/*
 * Stand-in for the Weibo SDK's AuthInfo: the app key, redirect URL and scope an authorization
 * asks for. Nothing can be authorized in this build, so only the app key is kept (for messages).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
