/*
 * Stand-in for the Weibo SDK's FriendshipsAPI: the Weibo open API's friendships/friends request.
 * This build has no Weibo SDK and no way to reach Weibo, so the request is never sent and the
 * listener gets a WeiboException saying so.
 */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class FriendshipsAPI {

    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void friends(long uid, int count, int cursor, boolean trimStatus,
            RequestListener listener) {
        listener.onWeiboException(
                new WeiboException("friendships/friends: Weibo can't be reached from this build"));
    }
}
