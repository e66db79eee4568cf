/*
 * Stand-in for the Weibo SDK's WeiboException: the failure reported to auth and request
 * listeners. Its message says what went wrong.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
