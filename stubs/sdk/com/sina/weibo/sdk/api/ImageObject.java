/*
 * Stand-in for the Weibo SDK's ImageObject: an image to share and its thumbnail, as encoded
 * bytes.
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
    public byte[] thumbData;
}
