/*
 * Part of the stand-in for the WeChat SDK: the IWXAPI returned by WXAPIFactory. No WeChat client
 * is present on this device, so nothing can be registered, sent or opened. handleIntent still
 * reads a response carried in an intent's extras, in the form BaseResp.toBundle writes. A request
 * it cannot send is written to the device log (tag WXAPI).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

class NoClientWXAPI implements IWXAPI {

    static final String TAG = "WXAPI";

    private final String mAppId;

    NoClientWXAPI(String appId) {
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        // No WeChat client to register with.
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
            return false;
        }
        BaseResp resp = newResp(extras.getInt(BaseResp.KEY_TYPE));
        if (resp == null) {
            return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    /**
     * The response class for a type: auth and send-message are the only kinds the app handles.
     */
    private static BaseResp newResp(int type) {
        SendAuth.Resp auth = new SendAuth.Resp();
        if (type == auth.getType()) {
            return auth;
        }
        SendMessageToWX.Resp send = new SendMessageToWX.Resp();
        if (type == send.getType()) {
            return send;
        }
        return null;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Nothing to deliver the request to; the device log tells what was offered.
        Log.i(TAG, "WeChat is not installed, not sent: " + describe(req));
        return false;
    }

    /** The request as text: the scene and message of a share, or the scope and state of an auth. */
    private static String describe(BaseReq req) {
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            StringBuilder text = new StringBuilder(
                    send.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session");
            WXMediaMessage message = send.message;
            if (message != null) {
                text.append(" title=").append(message.title).append(" description=").append(message.description);
                if (message.mediaObject instanceof WXWebpageObject) {
                    text.append(" url=").append(((WXWebpageObject) message.mediaObject).webpageUrl);
                } else if (message.mediaObject instanceof WXImageObject) {
                    byte[] data = ((WXImageObject) message.mediaObject).imageData;
                    text.append(" image=").append(data == null ? 0 : data.length).append(" bytes");
                } else if (message.mediaObject instanceof WXTextObject) {
                    text.append(" text=").append(((WXTextObject) message.mediaObject).text);
                }
            }
            return text.toString();
        }
        if (req instanceof SendAuth.Req) {
            return "auth scope=" + ((SendAuth.Req) req).scope + " state=" + ((SendAuth.Req) req).state;
        }
        return String.valueOf(req);
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean openWXApp() {
        return false;
    }

    @Override
    public String toString() {
        return "IWXAPI(" + mAppId + ", no WeChat client)";
    }
}
