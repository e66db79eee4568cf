/*
 * Stand-in for the WeChat SDK's WXImageObject: the media object of an image share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
}
