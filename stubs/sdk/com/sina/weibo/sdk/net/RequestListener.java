/*
 * Stand-in for the Weibo SDK's RequestListener: told the outcome of an open API request.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    /** The response body (JSON text). */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
