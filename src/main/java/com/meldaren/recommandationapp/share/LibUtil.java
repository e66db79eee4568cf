package com.meldaren.recommandationapp.share;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helpers for the WeChat SDK.
 */
public class LibUtil {

    /**
     * Encodes bmp as PNG, for WXMediaMessage.thumbData and WXImageObject.imageData.
     *
     * @param needRecycle true recycles bmp after encoding
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Registers this app's WeChat app id with api; WeChat ignores requests from an unregistered
     * app.
     */
    public static void registerApp(IWXAPI api) {
        api.registerApp(ShareConstants.WX_APP_ID);
    }
}
