/*
 * Stand-in for the WeChat SDK's WXAPIFactory: creates the IWXAPI handle. There is no WeChat
 * client behind it in this build, so the handle sends nothing and only reads responses that an
 * intent already carries.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoClientWXAPI(appId);
    }
}
