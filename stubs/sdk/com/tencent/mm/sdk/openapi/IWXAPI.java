/*
 * Stand-in for the WeChat SDK's IWXAPI: the handle the app uses to talk to the WeChat client.
 * This build has no WeChat SDK, so the only implementation (from WXAPIFactory) reports that
 * WeChat is not installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Registers the app id with the WeChat client. Returns true only when a client took it.
     */
    boolean registerApp(String appId);

    /**
     * Hands the handler the response carried by the intent (see BaseResp.toBundle). Returns false
     * when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /**
     * Sends a request to the WeChat client. Returns true only when the request was delivered.
     */
    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    /**
     * Opens the WeChat client. Returns true only when it was opened.
     */
    boolean openWXApp();
}
