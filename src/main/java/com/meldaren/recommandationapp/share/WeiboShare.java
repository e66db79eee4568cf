/*
 * Weibo sharing through the Weibo SDK: an image share with a thumbnail, or a web page share with
 * the app icon. A single static IWeiboShareAPI is created lazily and reused. Both share methods
 * stamp the request with the current time as its transaction and attach AuthInfo and the stored
 * access token, or an empty string if none is stored. On completion each saves the token parsed
 * from the result bundle and calls RedpackMissionUpdateMessage.updataRedpackMisssion. Only the
 * image share reports back through WeiboShareCallBack.
 */
package com.meldaren.recommandationapp.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.bralenex.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.service.redpackage.RedpackMissionUpdateMessage;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.util.BitmapUtils;
import com.meldaren.recommandationapp.util.WeiboAccessTokenKeeper;
import com.meldaren.recommandationapp.util.config.Logger;

/***
 * 新浪微博分享类.
 *
 */
public class WeiboShare {
	/**
	 * Filled only by getWeiboShareApi; shareWebPage reads this field directly, so it must be set
	 * first.
	 */
	private static IWeiboShareAPI mWeiboShareAPI = null;

	public static IWeiboShareAPI getWeiboShareApi() {
		// The API is created once with the application instance and registered right away, and
		// every later call returns that same object.
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(JianjianApplication.getInstance(), "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
		}
		return mWeiboShareAPI;
	}

	/**
	 * The API is passed in rather than read from the field, so callers must pass one that is
	 * already registered, as ShareConstants does with getWeiboShareApi().
	 */
	public static void ShareWeiboPicture(final Activity comtext, IWeiboShareAPI mWeiboShareAPI, byte[] imageData, final WeiboShareCallBack callBack) {
		SendMultiMessageToWeiboRequest sendRequest = new SendMultiMessageToWeiboRequest();
		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

		ImageObject imageObject = new ImageObject();
		imageObject.imageData = imageData;

		// The thumbnail is made from the same image bytes by BitmapUtils.compressByteArray, while
		// imageData keeps the full image.
		byte[] thumbBytes = BitmapUtils.compressByteArray(imageData, 81, 144);
		imageObject.thumbData = thumbBytes;

		weiboMultiMessage.imageObject = imageObject;
		// The transaction id is the millisecond clock as a string, so two requests in the same
		// millisecond share one id.
		sendRequest.transaction = String.valueOf(System.currentTimeMillis());
		sendRequest.multiMessage = weiboMultiMessage;
		AuthInfo authInfo = new AuthInfo(comtext, "YOUR_WEIBO_APP_KEY", "http://share.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = WeiboAccessTokenKeeper
				.readAccessToken(comtext.getApplicationContext());
		// With no stored token an empty string is sent instead of null.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(comtext, sendRequest, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
						// The failure is passed on and logged only when a callBack was given; with
						// a null callBack the exception is dropped.
						if (callBack != null) {
							callBack.shareFailed(arg0);
							Logger.d("testSize", "WeiboException:" + arg0.toString());
						}
					}

					@Override
					public void onComplete(Bundle bundle) {
						// The token parsed from the bundle is saved, so the next readAccessToken
						// call finds it.
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);

						WeiboAccessTokenKeeper.writeAccessToken(comtext, newToken);

						Toast.makeText(comtext,
								"onAuthorizeComplete token = "
										+ newToken.getToken(), Toast.LENGTH_SHORT)
								.show();
						// Success is reported after the token is saved and the toast is shown.
						if (callBack != null) {
							callBack.shareSuccess(bundle);
						}

						// After the share succeeds, this calls updataRedpackMisssion with 3 and
						// null; both callbacks only defer to FusionCallBack.
						RedpackMissionUpdateMessage.updataRedpackMisssion(3, null, new FusionCallBack() {
							@Override
							public void onFinish(FusionMessage message) {
								super.onFinish(message);
							}

							@Override
							public void onFailed(FusionMessage message) {
								super.onFailed(message);
							}
						});
						Logger.d("testSize", "WeiboException:");
					}

					@Override
					public void onCancel() {
						Logger.d("testSize", "onCancel:");
					}
				});
	}

	public static void shareWebPage(final Activity context, String title, String discription, String url) {
		// This method uses the static field itself, so it creates the API here if it is not yet
		// set.
		if (mWeiboShareAPI == null) {
			getWeiboShareApi();
		}
		WeiboMessage weiboMessage = new WeiboMessage();
		// A single media object is sent with SendMessageToWeiboRequest, unlike the multi-message
		// request used for images.
		weiboMessage.mediaObject = getWebpageObj(context, title, discription, url);
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://share.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = WeiboAccessTokenKeeper.readAccessToken(context.getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		// There is no caller callback here; the only results are the saved token, the toast and
		// the mission update on completion.
		mWeiboShareAPI.sendRequest(context, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				WeiboAccessTokenKeeper.writeAccessToken(context, newToken);
				Toast.makeText(context, "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
				RedpackMissionUpdateMessage.updataRedpackMisssion(3, null, new FusionCallBack() {
					@Override
					public void onFinish(FusionMessage message) {
						super.onFinish(message);
					}

					@Override
					public void onFailed(FusionMessage message) {
						super.onFailed(message);
					}
				});
			}

			@Override
			public void onCancel() {
				Logger.d("testSize", "onCancel:");
			}
		});
	}

	private static WebpageObject getWebpageObj(Context context, String title, String discription, String url) {
		WebpageObject mediaObject = new WebpageObject();
		// Each call gets a fresh GUID, so two shares of the same url are still separate objects.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = discription;

		// 设置 Bitmap 类型的缩略图到网页对象里
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.mitu_share_icon);
		// The thumbnail is always the app's share icon resource, whatever the url is.
		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = url;
		// The description is also used as the default text.
		mediaObject.defaultText = discription;
		return mediaObject;
	}

	/**
	 * The image share reports its outcome through this: shareSuccess gets the completion bundle
	 * and shareFailed gets the SDK exception. Cancel has no method here.
	 */
	public interface WeiboShareCallBack {
		public void shareSuccess(Bundle values);

		public void shareFailed(WeiboException e);
	}
}
