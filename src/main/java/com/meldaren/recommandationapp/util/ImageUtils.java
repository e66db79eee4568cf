/*
 * Loads bitmaps for user avatars and category icons from a local path, an on-disk cache or an HTTP
 * download, and can crop them to a rounded 40dp square. loadBitmap turns a URL into a key with
 * getKeyFromUrl, tries CacheManager's file cache, then falls back to getNetBitmap2 and stores what
 * it gets under that key. A static LruCache sized in kilobytes is created lazily by
 * checkImageCache, which must run before addBitmapToMemoryCache or getBitmapFromMemCache touch it.
 * The avatar getters fall back to a bundled default icon when no image can be loaded.
 */
package com.meldaren.recommandationapp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.bralenex.R;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.util.config.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ImageUtils {

	private static LruCache<String, Bitmap> imageCache;
	
	/**
	 * Heap limit in kilobytes, the same unit sizeOf uses, so the cache built from maxMemory / 8
	 * holds one eighth of the heap.
	 */
	final static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	
	/**
	 * Returns the image at mPath as a rounded avatar, or the rounded bundled user icon when mPath
	 * is empty or loading fails; null when the context is null or rounding runs out of memory.
	 */
	public static Bitmap getHeadBitmap( Context mCtx , String mPath ) {
		
		if (mCtx == null) return null;
		
		Bitmap mBitmap  = null;
		
		if ( !TextUtils.isEmpty( mPath ) ) {

			mBitmap = loadBitmap( mCtx , mPath );
			
			if ( mBitmap != null ) {
				mBitmap = getRoundedCornerBitmap( mBitmap , 2.0f );
				return mBitmap;
			}
		}

        Bitmap headBitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.user_icon);
        mBitmap = getRoundedCornerBitmap(headBitmap , 2.0f ) ;

		return mBitmap;
	}


	/**
	 * Unlike getHeadBitmap, a non-http path is decoded from local storage within 1280 by 720, and
	 * a downloaded image is returned unrounded; only the bundled fallback icon is rounded.
	 */
	public static Bitmap getHeadBitmap2( Context mCtx , String mPath ) {
		
		if (mCtx == null) return null;
		
		Bitmap mBitmap  = null;
		if (!(mPath.startsWith("http"))) {

            mBitmap  = BitmapUtils.decode(mPath, 1280, 720, null ) ;
		} else {
			if ( !TextUtils.isEmpty( mPath ) ) {
				
				mBitmap = loadBitmap( mCtx , mPath );
				
				if ( mBitmap != null ) {
					return mBitmap;
				}
			}
			
			mBitmap = BitmapFactory.decodeResource( mCtx.getResources() , R.drawable.user_icon );
			mBitmap = getRoundedCornerBitmap( mBitmap , 2.0f );
		}
		
		
		return mBitmap;
		
	}

    public static Bitmap getCategoryBitmap( Context mCtx , String mPath ) {

        Bitmap bitmap  = null;
        // An empty path gets the default category icon, while a failed http load returns null with
        // no fallback.
        if (!TextUtils.isEmpty(mPath) && !(mPath.startsWith("http"))) {

            bitmap  = BitmapUtils.decode(mPath, 1280, 720, null ) ;
        } else {
            if ( !TextUtils.isEmpty( mPath ) ) {

                bitmap = loadBitmap( mCtx , mPath );
            } else {
                bitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.ic_cat_default);
            }
        }

        return bitmap;
    }

	/**
	 * Scales to a 40dp square, draws a rounded rectangle, then paints the image with SRC_IN so
	 * only pixels inside that shape remain. The corner radius is the size divided by marginFlag:
	 * for an 80px square and 2.0f the radius is 40, which gives a circle. Returns null if
	 * allocation runs out of memory.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bm,
			float marginFlag) {

		Bitmap mBitmap = null;

		try {

			int defPx = Utils.dip2px(40);

			Bitmap copyBm = zoomBitmap(bm, defPx, defPx);

			mBitmap = Bitmap.createBitmap(copyBm.getWidth(),
					copyBm.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, copyBm.getWidth(),
					copyBm.getHeight());
			RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, copyBm.getWidth() / marginFlag,
					copyBm.getHeight() / marginFlag, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(copyBm, rect, rect, paint);

		} catch ( OutOfMemoryError e) {

			e.printStackTrace();
			mBitmap = null;

		}

		return mBitmap;
	}

	/**
	 * Each axis is scaled on its own, so aspect ratio is not kept: 200x100 scaled to 80x80 uses
	 * factors 0.4 and 0.8.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = (float) w / width;
		float scaleHeight = (float) h / height;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newbmp;
	}
	
	private static void checkImageCache() {
		if ( imageCache == null ) {
			imageCache = new LruCache<String, Bitmap>(maxMemory / 8) {
				@Override
				@TargetApi(12)
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts entries in kilobytes to match the capacity: a 100x100 ARGB_8888
					// bitmap is 40000 bytes, so it counts as 39.
					return bitmap != null ? bitmap.getByteCount() / 1024 : super.sizeOf(key, bitmap);
				}
			};
		}
	}
	
	public static Bitmap loadBitmap(Context context, String imageURL) {

		checkImageCache();
		
		String key = getKeyFromUrl(imageURL);
		long time =new Date().getTime();
		Logger.d("BraleNex", time+ "--loadBitmap--"+imageURL);
		// The memory cache is not consulted here; bitmaps come from file or network.
		boolean mFromMomory = false;
		Bitmap bm = null;
		if (mFromMomory) {
			Logger.d("BraleNex", time+ "--loadBitmap--from Cache");
		}
		
		if (!mFromMomory) {
			Logger.d("BraleNex", time + "--loadBitmap--from File");
			bm = CacheManager.loadImageCache(context, key);
			if (null != bm) {
				addBitmapToMemoryCache(key, bm);
			}
		}

		if (null == bm) {
			Logger.d("BraleNex", time + "--loadBitmap--from NET!!!!!");
			// Reached only when the file cache misses; the download is then written to the file
			// cache under the same key, so the next call can find it there.
			bm = getNetBitmap2( context , imageURL );
			CacheManager.saveImageCache(context, key, bm);
		}
		
		if ( bm == null ) {
			Logger.d("BraleNex", time + "--loadBitmap--false");
		} else {
			Logger.d("BraleNex", time + "--loadBitmap--true");
		}
		
		return bm;
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			imageCache.put(key, bitmap);
		}
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		return imageCache.get(key);
	}

	/**
	 * Reads only the file cache, never the network, and copies a hit into the memory cache; an
	 * empty URL returns null.
	 */
	public static Bitmap loadCacheBitmap(Context context, String url) {

		checkImageCache();
		Bitmap bit = null;
		
		if (TextUtils.isEmpty(url)) {
			return bit;
		}
		String key = getKeyFromUrl(url);
		bit = CacheManager.loadImageCache(context, key);
		
		if (bit != null) {
			imageCache.put(key, bit);
		}
		return bit;
	}

	public static Bitmap getNetBitmap2( Context mCtx , String imageURL ) {

		Bitmap mBitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;

		try {

			URL url = new URL( imageURL );
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(9000);
			int state = conn.getResponseCode();
			// Only a 200 response is read; other statuses, exceptions and a zero content length
			// all end with a null bitmap.
			if ( state == 200 ) {
				
				Logger.d("BraleNex", "--loadNetBitmap--"+state);
				
				int len = conn.getContentLength();
	            is = conn.getInputStream();

				// With an unknown length (-1), the stream is read to its end.
				if (len != 0) {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					
					byte [] tmp = new byte[512];
	            
					int tmpRc = 0;
					// Reads at most len bytes when len is known. It stops early when read reports end of stream.
					while ((len < 0 || buffer.size() < len)
							&& (tmpRc = is.read(tmp, 0, len < 0 ? tmp.length : Math.min(tmp.length, len - buffer.size()))) > 0) {
	                    buffer.write(tmp, 0, tmpRc);
	                }
					
					byte [] image = buffer.toByteArray();
					mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					
					return mBitmap;
				}
			}
			
		} catch (Exception e) {
			Logger.d("BraleNex", "--loadNetBitmap--e--" + e.toString());
		} finally {
			// Runs on every path, including the early return after decoding, so the stream and
			// connection are always released.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.d("BraleNex", "--loadNetBitmap--close--" + e.toString());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return mBitmap;
	}
	
	public static String getKeyFromUrl(String mUrl) {
		return TextUtils.isEmpty(mUrl) ? "" : mUrl.replace(":", "_").replace("/", "_");
	}
}
