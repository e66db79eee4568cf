package com.meldaren.recommandationapp.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/***
 * Factory to create a specific share middle actor instance.
 *
 */
public class SnsFactory {
	private static SnsFactory instance = null;

	private SnsFactory() {

	};

	/**
	 * The acctor to share.
	 */
	public static final String SNS_NAME_SINASHARE = "SinaShare";
	public static final String SNS_NAME_WX_FRIEND_SHARE = "WxFriendShare";

	/**
	 * Creates the single factory lazily on the first call and returns that same instance
	 * afterwards.
	 */
	public static SnsFactory getFactory() {
		if (instance == null) {
			instance = new SnsFactory();
		}
		return instance;
	}

	/**
	 * Get sns product according to the parameter.
	 *
	 * @return SnsProduct
	 */
	public SnsProduct getSnsProduct(Context context, Handler handler,
									String SnsName, Intent data) {
		// Only SNS_NAME_WX_FRIEND_SHARE yields a product. "SinaShare", any other name and null all
		// return null.
		if (SNS_NAME_SINASHARE.equals(SnsName)) {
			return null;
		} else if (SNS_NAME_WX_FRIEND_SHARE.equals(SnsName)) {
			// The handler argument is not passed on. WxFriendShare receives null in its place.
			return new WxFriendShare(context, null, data);
		} else {
			return null;
		}
	}
}
