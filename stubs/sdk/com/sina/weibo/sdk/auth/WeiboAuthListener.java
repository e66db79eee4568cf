/*
 * Stand-in for the Weibo SDK's WeiboAuthListener: told how an authorization (or a share that
 * needs one) ended.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** The values Weibo returned, readable with Oauth2AccessToken.parseAccessToken. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
