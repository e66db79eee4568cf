/*
 * Builds WeChat share and login requests and hands them to one IWXAPI handle that is created and
 * registered in the constructor and reused by every method. A lazily created shared instance is
 * bound to the application context. The web-page and image share methods that return a boolean do
 * their work on a new background thread: they download or decode an image, shrink it into
 * thumbnail bytes, fill a WXMediaMessage and a SendMessageToWX.Req, then call sendReq. The text
 * and link shares and the login request build and send on the calling thread, except when a link
 * share's thumbnail comes back through an image-load callback.
 */
package com.meldaren.recommandationapp.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bralenex.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.util.BitmapUtils;
import com.meldaren.recommandationapp.util.DownImage;
import com.meldaren.recommandationapp.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WxFriendShare implements SnsProduct {
    /**
     * Passed with THUMB_WIDTH (160) to compressByteArray to make the thumbnail for raw-byte image
     * shares.
     */
    private static final int THUMB_HEIGHT = 90;
    /**
     * THUMB_HEIGHT1 and THUMB_WIDTH1 are both 120, so web-page thumbnails come out 120 by 120
     * whichever order the scaling helper reads its size arguments in.
     */
    private static final int THUMB_HEIGHT1 = 120;
    private static final int THUMB_WIDTH = 160;
    private static final int THUMB_WIDTH1 = 120;
    public static final int TO_WX_SESSION = 0x65;
    public static final int TO_WX_TIME_LINE = 0x66;
    public static final String WX_BIND = "miti_bind_";
    /**
     * Sent as the SendAuth state in wechatRegister.
     */
    public static final String WX_LOGIN = "mitu_login_";
    /**
     * Shared instance returned by getWXFriendShare; it is null until that method first runs.
     */
    private static WxFriendShare wxshare;
    /**
     * The single API handle used by every send, install check and launch in this class.
     */
    private IWXAPI api;

    private IWXAPIEventHandler mHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_COMM:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    break;
            }
        }
    };
    private Context mContext;

    /**
     * Only the context is kept; the API handle is created from it and passed to
     * LibUtil.registerApp before the instance is used for any send.
     */
    public WxFriendShare(Context context, IWXAPIEventHandler handler, Intent intent) {
        this.api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        LibUtil.registerApp(api);
        this.mContext = context;
    }

    /**
     * The first call builds the instance from the application object and later calls return that
     * same object, so the handle is tied to the application context rather than an activity.
     */
    public static WxFriendShare getWXFriendShare() {
        if (wxshare == null) {
            wxshare = new WxFriendShare(JianjianApplication.getInstance(), null, null);
        }
        return wxshare;
    }

    /**
     * Returns true as soon as the thread starts, so the result does not say whether the download
     * or send worked. A shareType of 0 targets the chat session and any other value, for example
     * 1, targets the timeline.
     */
    public boolean share2Session(String title, String videoUrl, String picUrl, String content, int shareType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    WXMediaMessage msg = new WXMediaMessage();
                    WXWebpageObject webPageObject = new WXWebpageObject();

                    webPageObject.webpageUrl = videoUrl;
                    msg.mediaObject = webPageObject;

                    msg.title = title;
                    msg.description = content;

                    Bitmap bmp;
                    // An empty or null picUrl falls back to the bundled mitu_share_icon drawable
                    // instead of downloading.
                    if (!TextUtils.isEmpty(picUrl)) {
                        InputStream in = new URL(picUrl).openStream();
                        try {
                            bmp = BitmapFactory.decodeStream(in);
                        } finally {
                            // Closing in finally releases the connection stream even when decoding
                            // throws.
                            in.close();
                        }
                    } else {
                        bmp = BitmapFactory.decodeResource(JianjianApplication.getInstance().getResources(), R.drawable.mitu_share_icon);
                    }

                    // When the stream is not a decodable image, decodeStream gives null and the
                    // thread ends without sending anything.
                    if (bmp == null || bmp.isRecycled()) {
                        return;
                    }
                    Bitmap thumbBmp = BitmapUtils.createScaledBitmap(bmp, THUMB_HEIGHT1, THUMB_WIDTH1);
                    // The source bitmap is recycled only when scaling produced a new object, so a
                    // thumbnail that is the same bitmap stays usable.
                    if (bmp != thumbBmp) {
                        bmp.recycle();
                    }
                    byte[] array = LibUtil.bmpToByteArray(thumbBmp, true);
                    msg.thumbData = array;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }

    /**
     * The caller's full image bytes become the shared image, while a 90 by 160 compressed copy
     * becomes the thumbnail; the request always goes to the chat session with transaction "img".
     */
    public boolean newShare2Session(final byte[] ba) {
        new Thread() {
            @Override
            public void run() {
                byte[] thumbbytes = BitmapUtils.compressByteArray(ba, THUMB_HEIGHT, THUMB_WIDTH);
                WXImageObject imgObj = new WXImageObject();
                imgObj.imageData = ba;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = thumbbytes;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }.start();
        return true;
    }

    /**
     * Same as the one-argument version except that the caller's tran string becomes the
     * transaction unchanged.
     */
    public boolean newShare2Session(final byte[] ba, final String tran) {
        new Thread() {
            @Override
            public void run() {
                byte[] thumbbytes = BitmapUtils.compressByteArray(ba, THUMB_HEIGHT, THUMB_WIDTH);
                WXImageObject imgObj = new WXImageObject();
                imgObj.imageData = ba;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = thumbbytes;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(tran);
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }.start();
        return true;
    }

    /**
     * Identical to the session variant apart from the scene, which is always the timeline.
     */
    public boolean newShare2Timeline(final byte[] ba) {
        new Thread() {
            @Override
            public void run() {
                byte[] thumbbytes = BitmapUtils.compressByteArray(ba, THUMB_HEIGHT, THUMB_WIDTH);
                WXImageObject imgObj = new WXImageObject();
                imgObj.imageData = ba;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = thumbbytes;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }.start();
        return true;
    }

    /**
     * Timeline image share with a caller-chosen transaction string.
     */
    public boolean newShare2Timeline(final byte[] ba, final String tran) {
        new Thread() {
            @Override
            public void run() {
                byte[] thumbbytes = BitmapUtils.compressByteArray(ba, THUMB_HEIGHT, THUMB_WIDTH);
                WXImageObject imgObj = new WXImageObject();
                imgObj.imageData = ba;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = thumbbytes;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(tran);
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }.start();
        return true;
    }

    /**
     * Unlike share2Session, this sets no description and ignores shareType, always posting to the
     * timeline. Any IOException, including a bad URL, ends the thread before a thumbnail or
     * request is built.
     */
    public boolean share2Timeline(final String title, final String videoUrl, final String picUrl, final int shareType) {
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webPageObject = new WXWebpageObject();
                webPageObject.webpageUrl = videoUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webPageObject;
                msg.title = title;

                Bitmap bmp = null;
                try {
                    if (!TextUtils.isEmpty(picUrl)) {
                        InputStream in = new URL(picUrl).openStream();
                        try {
                            bmp = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } else {
                        bmp = BitmapFactory.decodeResource(JianjianApplication.getInstance().getResources(), R.drawable.mitu_share_icon);
                    }
                    if (bmp == null || bmp.isRecycled()) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // The scaling and send steps sit outside the try because the earlier returns
                // already guarantee a live, non-recycled bitmap here.
                Bitmap thumbBmp = BitmapUtils.createScaledBitmap(bmp, THUMB_HEIGHT1, THUMB_WIDTH1);
                if (bmp != thumbBmp) {
                    bmp.recycle();
                }
                byte[] array = LibUtil.bmpToByteArray(thumbBmp, true);
                msg.thumbData = array;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }.start();
        return true;
    }

    @SuppressWarnings("deprecation")
    public void wechatShareText(Context context, String title, String content, int flag) {

        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("web");

        WXMediaMessage msg;
        msg = new WXMediaMessage(textObj);
        msg.mediaObject = textObj;
        msg.description = content;
        req.message = msg;

        // This assignment overwrites the earlier one, so the request goes out with transaction
        // "text".
        req.transaction = buildTransaction("text");
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }


    @SuppressWarnings("deprecation")
    public void wechatShare(Context context, String title, String imgUrl, String content, int flag) {

        WXWebpageObject webpage = new WXWebpageObject();
        String url = AppPrefs.getInstance(context).getDownloadLink();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            Bitmap bmp = ImageUtils.loadBitmap(context, imgUrl);
            if (bmp != null)
                thumb = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH1, THUMB_HEIGHT1, true);
        }
        // Covers both an empty imgUrl and a load that returned null, so a thumbnail is always set
        // before sending.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mitu_share);
        }
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("web");
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * A positive entityId formats the stored H5 link with that id, so a pattern holding one %d and
     * id 42 yields the link with 42 in that place; zero or a negative id uses the download link
     * instead.
     */
    public void wechatShare(Context context, String title, long entityId, String imgUrl, String content, int flag) {

        String url;

        if (entityId > 0) {
            String urlBase = AppPrefs.getInstance(context).getH5Link();
            url = String.format(urlBase, entityId);

        } else {
            url = AppPrefs.getInstance(context).getDownloadLink();
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;

        // A one-element array lets the anonymous callback assign the thumbnail, since a captured
        // local must itself stay unchanged.
        final Bitmap thumb[] = {null};

        if (!TextUtils.isEmpty(imgUrl)) {
            DownImage downImage = new DownImage(context, imgUrl);
            // With an image URL, the request is built and sent only inside this callback; if the
            // callback receives a null bitmap, nothing is shared.
            downImage.loadCategoryImage(new DownImage.ImageCallBack() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        thumb[0] = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH1, THUMB_HEIGHT1, true);
                        if (thumb[0] == null) {
                            thumb[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mitu_share);
                        }

                        msg.setThumbImage(thumb[0]);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("web");
                        req.message = msg;
                        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                }
            });
        } else {
            // Without an image URL, the bundled ic_mitu_share icon is used and the request is sent
            // at once on the calling thread.
            thumb[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mitu_share);
            msg.setThumbImage(thumb[0]);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("web");
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    /**
     * Starts a WeChat authorization asking for the snsapi_userinfo scope, tagged with the WX_LOGIN
     * state; the result arrives through the SDK's response callback, not through this method.
     */
    public void wechatRegister() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = WX_LOGIN;
        api.sendReq(req);
    }

    public boolean isWXInstalled() {
        return this.api.isWXAppInstalled();
    }

    /**
     * Returns its argument unchanged, so each transaction is the literal type string such as
     * "img", "web" or "text", or the caller's tran.
     */
    private String buildTransaction(String type) {
        return type;
    }

    public void openWx() {
        api.openWXApp();
    }
}
