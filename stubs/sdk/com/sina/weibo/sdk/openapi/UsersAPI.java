/*
 * Stand-in for the Weibo SDK's UsersAPI: the Weibo open API's users/show request. This build has
 * no Weibo SDK and no way to reach Weibo, so the request is never sent and the listener gets a
 * WeiboException saying so.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(
                new WeiboException("users/show: Weibo can't be reached from this build"));
    }
}
