/*
 * Fetches the user's QR image from user/qr as a raw stream and decodes it into a Bitmap. The
 * String overload returns null and the InputStream overload does the decoding. BitmapFactory
 * yields null when the bytes are not an image.
 */
package com.meldaren.recommandationapp.service.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NormalNetTaskMessage;

import java.io.InputStream;

/**
 * 个人名片获取
 */
public class BarcodeMessage extends NormalNetTaskMessage
{
	public BarcodeMessage(NetTaskMessage.HTTP_TYPE httpType)
	{
		super(httpType);
		setRequestAction("user/qr");
	}

	@Override
	public Object parseNetTaskResponse(String result)
	{
		return null;
	}

	@Override
	public Bitmap parseNetTaskResponse(InputStream is)
	{
		return BitmapFactory.decodeStream(is);
	}
}
