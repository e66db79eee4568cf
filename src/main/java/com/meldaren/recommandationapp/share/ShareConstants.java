/*
 * Share helpers that fetch a server-built image for a recommendation and pass it to WeChat or
 * Weibo. Each helper builds a GET PublishWithShareToWXMessage with the stored session id as
 * "token" and the recommendId, then sends it through FusionBus. The image bytes arrive later in
 * onFinish, so the share happens asynchronously after the call returns. Failures only run the base
 * JianjianFusionCallBack handling.
 */
package com.meldaren.recommandationapp.share;

import android.app.Activity;

import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.publish.PublishWithShareToWXMessage;
import com.meldaren.recommandationapp.ui.JianjianApplication;

public class ShareConstants {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static final int SHARE_VIDEO = 0;
	public static final int SHARE_IMAGE = 1;
	public static final int SHARE_TEXT = 2;

	/***
	 * 到微信分享图片
	 *
	 * @param recommendId
	 */
	public static void getShareToWxBitmap(final long recommendId,
			final boolean isToSence) {
		PublishWithShareToWXMessage publishWithShareToWXMessage = new PublishWithShareToWXMessage(
				NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		// The token is the session id from AppPrefs at call time, so a share started after logout
		// sends whatever session id is then stored.
		publishWithShareToWXMessage.setParam("token", AppPrefs.getInstance(
				JianjianApplication.getInstance()).getSessionId());
		publishWithShareToWXMessage.setParam("recommendId", recommendId);

		publishWithShareToWXMessage.setFusionCallBack(new JianjianFusionCallBack(JianjianApplication.getInstance()) {

			@Override
			public void onFailed(FusionMessage message) {
				// Failure only defers to JianjianFusionCallBack, so no share is attempted and the
				// caller is not told.
				super.onFailed(message);
			}

			@Override
			public void onFinish(FusionMessage message) {
				// The response data is cast to byte[]; any other type would throw
				// ClassCastException inside the callback.
				byte[] ba = (byte[]) message.getResponseData();
				// isToSence true sends the image with newShare2Session, and false sends it with
				// newShare2Timeline.
				if (isToSence) {
					WxFriendShare.getWXFriendShare().newShare2Session(ba);
				} else {
					WxFriendShare.getWXFriendShare().newShare2Timeline(ba);
				}
			}
		});
		// This helper gets the bus from the application instance, while the Weibo helper below
		// gets it from the given activity.
		FusionBus.getInstance(JianjianApplication.getInstance()).sendMessage(
				publishWithShareToWXMessage);
	}

	/***
	 * 到微博分享图片
	 *
	 * @param recommendId
	 */
	public static void getShareToWeiBoBitmap(final Activity activity, final long recommendId, final WeiboShare.WeiboShareCallBack callBack) {
		PublishWithShareToWXMessage publishWithShareToWXMessage = new PublishWithShareToWXMessage(
				NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		publishWithShareToWXMessage.setParam("token", AppPrefs.getInstance(
				JianjianApplication.getInstance()).getSessionId());
		publishWithShareToWXMessage.setParam("recommendId", recommendId);

		publishWithShareToWXMessage.setFusionCallBack(new JianjianFusionCallBack(JianjianApplication.getInstance()) {

			@Override
			public void onFailed(FusionMessage message) {
				super.onFailed(message);
			}

			@Override
			public void onFinish(FusionMessage message) {
				byte[] ba = (byte[]) message.getResponseData();
				// The API comes from getWeiboShareApi, so it is created and registered on first
				// use before ShareWeiboPicture needs it.
				WeiboShare.ShareWeiboPicture(activity, WeiboShare.getWeiboShareApi(), ba, callBack);
			}
		});
		FusionBus.getInstance(activity).sendMessage(
				publishWithShareToWXMessage);
	}
}
