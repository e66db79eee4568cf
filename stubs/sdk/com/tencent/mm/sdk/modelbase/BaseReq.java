/*
 * Stand-in for the WeChat SDK's BaseReq: the common type of the requests the app hands to
 * IWXAPI.sendReq (SendAuth.Req, SendMessageToWX.Req).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
