/*
 * Part of the stand-in for the WeChat SDK: the IWXAPI returned by WXAPIFactory. No WeChat client
 * is present on this device, so nothing can be registered, sent or opened. handleIntent still
 * reads a response carried in an intent's extras, in the form BaseResp.toBundle writes.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class NoClientWXAPI implements IWXAPI {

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
        // Nothing to deliver the request to.
        return false;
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
