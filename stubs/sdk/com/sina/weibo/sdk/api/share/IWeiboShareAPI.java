/*
 * Stand-in for the Weibo SDK's IWeiboShareAPI: shares to Weibo through the Weibo client. The
 * implementation from WeiboShareSDK has no client behind it, so nothing is shared.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    /** Registers the app with the Weibo client. Returns true only when a client took it. */
    boolean registerApp();

    /** Sends a share request. Returns true only when the request was delivered. */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener listener);
}
