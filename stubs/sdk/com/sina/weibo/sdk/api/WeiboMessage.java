/*
 * Stand-in for the Weibo SDK's WeiboMessage: a single-part share. The app only shares web pages
 * this way, so the media object is a WebpageObject.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
