/*
 * Stand-in for the Weibo SDK's LogoutAPI: the Weibo open API's account/end_session request. This
 * build has no Weibo SDK and no way to reach Weibo, so the request is never sent and the listener
 * gets a WeiboException saying so.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void logout(RequestListener listener) {
        listener.onWeiboException(
                new WeiboException("account/end_session: Weibo can't be reached from this build"));
    }
}
