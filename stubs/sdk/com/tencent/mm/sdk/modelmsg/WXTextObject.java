/*
 * Stand-in for the WeChat SDK's WXTextObject: the media object of a text share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
