/*
 * Stand-in for the Weibo SDK's WeiboShareSDK: creates the IWeiboShareAPI. There is no Weibo
 * client or SDK in this build, so the API registers nothing and delivers no request; it writes
 * what it was asked to share to the device log (tag WeiboShare).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    static final String TAG = "WeiboShare";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
                    String token, WeiboAuthListener listener) {
                // Nothing to deliver the request to; the device log tells what was offered.
                Log.i(TAG, "Weibo is not installed, not shared: " + describe(request));
                return false;
            }
        };
    }

    /** The request as text: the web page of a link share, or the size of an image share. */
    private static String describe(BaseRequest request) {
        if (request instanceof SendMessageToWeiboRequest) {
            WeiboMessage message = ((SendMessageToWeiboRequest) request).message;
            WebpageObject page = message == null ? null : message.mediaObject;
            if (page != null) {
                return "page title=" + page.title + " description=" + page.description + " url=" + page.actionUrl;
            }
        } else if (request instanceof SendMultiMessageToWeiboRequest) {
            WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
            ImageObject image = message == null ? null : message.imageObject;
            if (image != null) {
                return "image=" + (image.imageData == null ? 0 : image.imageData.length) + " bytes";
            }
        }
        return String.valueOf(request);
    }
}
