/*
 * Runs Weibo single sign-on as soon as the activity is created. On success it saves the token and
 * starts UploadWeiboContactService, passing on the mode it was launched with. onCreate reads the
 * "type" extra and starts authorization with an AuthListener. onActivityResult hands the returned
 * result to the SsoHandler, which then calls one of the listener's callbacks. A valid token leads
 * to saving and upload, and the activity finishes on completion whether or not the session is
 * valid.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.meldaren.recommandationapp.service.friends.UploadWeiboContactService;
import com.meldaren.recommandationapp.util.WeiboAccessTokenKeeper;

public class WeiboAuthorActivity extends BaseActivity{

    /**
     * Values for the "type" extra; REGISTER_AUTHOR is used when the launching intent carries no
     * "type".
     */
    public static final int REGISTER_AUTHOR = 0x01;
    public static final int UNREGISTER_AUTHOR = 0x02;

    private AuthInfo mAuthInfo;

    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;

    /**
     * Read once in onCreate and later copied unchanged into the upload service intent.
     */
    private int weiboAuthorMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weiboAuthorMode = getIntent().getIntExtra("type",REGISTER_AUTHOR);
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(WeiboAuthorActivity.this, mAuthInfo);
        // Authorization starts on every creation, so recreating the activity starts a new
        // authorization.
        mSsoHandler.authorize(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            //从这里获取用户输入的 电话号码信息
            mAccessToken.getPhoneNum();
            // Only a valid session stores the token and starts the upload; an invalid one skips
            // both and the activity still finishes below.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                WeiboAccessTokenKeeper.writeAccessToken(WeiboAuthorActivity.this, mAccessToken);
                Intent uploadContact = new Intent();
                // The service receives the same mode this activity was started with, for example
                // UNREGISTER_AUTHOR (2).
                uploadContact.putExtra("type",weiboAuthorMode);
                uploadContact.setClass(WeiboAuthorActivity.this, UploadWeiboContactService.class);
                startService(uploadContact);
            }
            finish();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An error shows its message in a long toast but leaves the activity open.
            Toast.makeText(WeiboAuthorActivity.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
