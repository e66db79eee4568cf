/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage: a multi-part share; the app fills only the
 * image part.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}
