/*
 * Stand-in for the WeChat SDK's BaseResp: the result of a request, with its error code and kind.
 * A response travels to WXEntryActivity in the extras of the intent that starts it: toBundle
 * writes them and IWXAPI.handleIntent reads them back with fromBundle.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /** Extra holding the kind of response, the value of getType(). */
    public static final String KEY_TYPE = "_wxapi_resp_type";
    /** Extra holding errCode. */
    public static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

    /** Result codes. Only ERR_OK (0) is a success. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;

    /**
     * The kind of response: 1 for an auth (SendAuth.Resp), 2 for a sent message
     * (SendMessageToWX.Resp).
     */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE, ErrCode.ERR_COMM);
    }
}
