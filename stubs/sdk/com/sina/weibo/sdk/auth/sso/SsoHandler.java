/*
 * Stand-in for the Weibo SDK's SsoHandler: single sign-on through the Weibo client. There is no
 * Weibo client or SDK in this build, so authorize reports a WeiboException saying so; no token
 * is ever produced.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo authorization for app key "
                + mAuthInfo.getAppKey() + " is not possible: no Weibo client on this device"));
    }

    /**
     * Called from the Activity's onActivityResult. authorize never starts the Weibo client, so
     * no result can belong to it and nothing is done.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
