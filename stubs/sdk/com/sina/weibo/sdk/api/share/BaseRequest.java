/*
 * Stand-in for the Weibo SDK's BaseRequest: the common type of the share requests handed to
 * IWeiboShareAPI.sendRequest.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
