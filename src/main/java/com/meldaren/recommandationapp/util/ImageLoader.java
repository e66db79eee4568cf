/*
 * Loads images from URLs or local files into ImageViews on a cached thread pool, backed by a
 * process-wide soft-reference cache. The displayImage variants record the latest path for each
 * view, show a cached bitmap or a placeholder, and queue a PhotosLoader. That loader checks that
 * the view still wants its path, loads and caches the bitmap, checks again, then posts a
 * BitmapDisplayer to the view's Activity UI thread, which checks a third time before setting the
 * bitmap or a placeholder. A view rebound to another path in the meantime is left untouched.
 */
package com.meldaren.recommandationapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bralenex.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 提供异步下载和加载图片的功能，支持网络地址和本地文件，可按指定大小加载图片。 使用ExecutorService运行后台下载任务，使用软引用内存缓存已加载过的图片。
 * 
 */
public class ImageLoader {
    /** 图片缓存内存对象 **/
    private final static ImageMemoryCache mMemoryCache = new ImageMemoryCache();

    /** 线程池 **/
    private final ExecutorService executorService;

    /**
     * Weak keys let discarded views be collected, and the synchronized wrapper matters because
     * pool threads read while callers write. Each value is the latest path requested for that
     * view.
     */
    private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Created lazily by getInstance; the public constructor can still make other instances, each
     * with its own pool and view map but sharing the static cache.
     */
    private static ImageLoader mInstance;

    /**
     * Default decode bounds for local files when no size is given.
     */
    private static final int THUMBNAIL_SIZE_PX = 300;

    /**
     * Badge loads fetch URLs with getHeadBitmap and fall back to the caller's placeholder.
     */
    private static final int IMAGE_TYPE_BADGE = 1;

    private static final int IMAGE_TYPE_NORMAL = 0;

    /** 初始加载的时候、下载失败或图片不存在的的显示图片 **/
    private final static int stub_id = R.drawable.ic_default_image;

    public static ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    public interface OnLoadImageListener {

        void onLoadImageComplete(Bitmap bitmap, String mPfad);
    }

    public static Bitmap decode(String mPfad) {
        return BitmapUtils.decode(mPfad, THUMBNAIL_SIZE_PX, THUMBNAIL_SIZE_PX, null);
    }

    private static Bitmap decode(String mPfad, int WIDE, int HEIGHT) {
        return BitmapUtils.decode(mPfad, WIDE, HEIGHT, null);
    }

    /**
     * 构造器，初始化ExecutorService
     * 
     */
    public ImageLoader() {
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * 提供给adapter加载图片的方法，先从缓存中读取图片，
     * 如果缓存中没有图片则在后台加载图片并保存路径和ImageView直接的映射关系到mImageViews，在开启下载图片线程前设置显示ImageView默认图片为stub_id
     * <br /> 图片加载成功会自动显示，失败会显示默认图片stub_id
     * 
     * @param mPfad
     *            图片的路径或URL
     * @param mImageView
     *            ImageView的实例
     */
    public void displayImage(String mPfad, ImageView mImageView) {
        // The path is recorded before the cache lookup, so any load still running for an earlier
        // path finds the view reused and drops its result.
        mImageViews.put(mImageView, mPfad);
        Bitmap bitmap = mMemoryCache.get(mPfad);
        if (bitmap != null)
            mImageView.setImageBitmap(bitmap);
        else {
            queuePhoto(mPfad, mImageView, -1, IMAGE_TYPE_NORMAL);
            mImageView.setImageResource(stub_id);
        }
    }

    /**
     * On a cache hit and a miss alike, it queues a sized load and leaves the current image in
     * place until the loader delivers.
     */
    public void displayImage(String mPfad, ImageView mImageView, int width, int height) {
        mImageViews.put(mImageView, mPfad);
        Bitmap bitmap = mMemoryCache.get(mPfad);
        if (bitmap != null) {
            queuePhoto(mPfad, mImageView, -1, IMAGE_TYPE_NORMAL, width, height);
        } else {
            queuePhoto(mPfad, mImageView, -1, IMAGE_TYPE_NORMAL, width, height);
        }
    }

    /**
     * @param mPfad 图片的路径或URL
     * @param mImageView ImageView的实例
     * @param isScrolling 是否处于滚动状态，判断listview是否处于滚动状态
     */
    public void displayImage(String mPfad, ImageView mImageView, boolean isScrolling) {
        mImageViews.put(mImageView, mPfad);
        Bitmap bitmap = mMemoryCache.get(mPfad);
        if (bitmap != null)
            mImageView.setImageBitmap(bitmap);
        else {
            // While scrolling, or for an empty path, only the placeholder is shown and nothing is
            // queued; the caller must display again once scrolling stops.
            if (!isScrolling && !TextUtils.isEmpty(mPfad)) {
                queuePhoto(mPfad, mImageView, -1, IMAGE_TYPE_NORMAL);
            }
            mImageView.setImageResource(stub_id);
        }
    }

    /**
     * The stub_id parameter hides the static default and serves both as the immediate placeholder
     * and as the fallback after a failed load.
     */
    public void displayBadgeImage(String mPfad, ImageView mImageView, boolean isScrolling, int stub_id) {
        mImageViews.put(mImageView, mPfad);
        Bitmap bitmap = mMemoryCache.get(mPfad);
        if (bitmap != null)
            mImageView.setImageBitmap(bitmap);
        else {
            if (!isScrolling && !TextUtils.isEmpty(mPfad)) {
                queuePhoto(mPfad, mImageView, stub_id, IMAGE_TYPE_BADGE);
            }
            mImageView.setImageResource(stub_id);
        }
    }

    /**
     * @param context
     * @param url
     * @param listener download complete listener
     */
    public void downloadImage(final Context context, final String url, final OnLoadImageListener listener) {
        // Uses its own thread rather than the pool, skips the cache, and calls the listener on
        // that background thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bmp = ImageUtils.loadBitmap(context, url);
                if (listener != null) {
                    listener.onLoadImageComplete(bmp, url);
                }
            }

        }).start();
    }

    /**
     * Callers pass -1 for normal images, which makes BitmapDisplayer fall back to the default
     * placeholder.
     */
    private void queuePhoto(String mPfad, ImageView mImageView, int stub_id, int imageType, int width, int height) {
        // 用PhotoToLoad封闭需要下载的信息
        PhotoToLoad p = new PhotoToLoad(mPfad, mImageView);
        executorService.submit(new PhotosLoader(p, stub_id, imageType, width, height));
    }

    private void queuePhoto(String mPfad, ImageView mImageView, int stub_id, int imageType) {
        // 用PhotoToLoad封闭需要下载的信息
        PhotoToLoad p = new PhotoToLoad(mPfad, mImageView);
        // 为线程池添加新的下载任务
        executorService.submit(new PhotosLoader(p, stub_id, imageType));
    }

    /**
     * 因为在adapter中图片的下载和显示是异步的，在下载完成调用显示时View可能已经不存在了，
     * <br /> 且一个View可能展示一个图片地址相继不同的多张图片，所以在显示图片前需要检查ImageView是否被重用
     * 
     * @param photoToLoad
     *            组合下载需要的信息和显示的ImageView
     * @return 如果ImageView已被重用返回true, 如果ImageView未被重用（被当前的下载线程占有）返回false
     */
    private boolean mImageViewReused(PhotoToLoad photoToLoad) {
        String tag = mImageViews.get(photoToLoad.mImageView);
        // A view first bound to path a and then to b makes the loader for a return true here and
        // stop.
        if (tag == null || !tag.equals(photoToLoad.mPfad))
            return true;
        return false;
    }

    /**
     * PhotosLoader负责根据需要下载的图片信息下载图片
     * 
     */
    private class PhotosLoader implements Runnable {
        private final PhotoToLoad photoToLoad;

        private final int holderResId;

        private int imageType = IMAGE_TYPE_NORMAL;

        private int width;

        private int height;

        PhotosLoader(PhotoToLoad photoToLoad, int holderResId) {
            this.photoToLoad = photoToLoad;
            this.holderResId = holderResId;
            // Zero width and height tell run to use the 300-pixel default decode.
            height = width = 0;
        }

        PhotosLoader(PhotoToLoad photoToLoad, int holderResId, int type) {
            this.photoToLoad = photoToLoad;
            this.holderResId = holderResId;
            imageType = type;
            height = width = 0;
        }

        PhotosLoader(PhotoToLoad photoToLoad, int holderResId, int type, int w, int h) {
            this.photoToLoad = photoToLoad;
            this.holderResId = holderResId;
            imageType = type;
            width = w;
            height = h;
        }

        @Override
        public void run() {
            // 不统一URL和本地文件加载途径
            if (mImageViewReused(photoToLoad))
                return;
            // 判断获取图片路径是否为URL，并加载图片
            Bitmap bmp;

            // Any path starting with http, https included, is downloaded, and the requested size
            // is not applied.
            if (photoToLoad.mPfad.startsWith("http")) {
                if (imageType == IMAGE_TYPE_BADGE) {
                    bmp = ImageUtils.getHeadBitmap(photoToLoad.mImageView.getContext(), photoToLoad.mPfad);
                } else {
                    bmp = ImageUtils.loadBitmap(photoToLoad.mImageView.getContext(), photoToLoad.mPfad);
                }
                // A null result is cached as an empty reference, which get reports as a miss, so
                // later displays retry it.
                mMemoryCache.put(photoToLoad.mPfad, bmp);
            } else {
                if (width == 0 && height == 0) {
                    bmp = decode(photoToLoad.mPfad);
                } else {
                    bmp = decode(photoToLoad.mPfad, width, height);
                }
                mMemoryCache.put(photoToLoad.mPfad, bmp);
            }
            // Checked again because the view may have been rebound during the slow load.
            if (mImageViewReused(photoToLoad))
                return;
            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad, holderResId);
            // The view's context is cast to Activity to reach its UI thread.
            Activity a = (Activity) photoToLoad.mImageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    private class PhotoToLoad {
        private final String mPfad;

        private final ImageView mImageView;

        PhotoToLoad(String path, ImageView imageView) {
            mPfad = path;
            mImageView = imageView;
        }
    }

    /**
     * BitmapDisplayer负责在UI界面显示加载的图片或显示默认图片
     * 
     */
    private class BitmapDisplayer implements Runnable {

        private final Bitmap bitmap;

        private final PhotoToLoad photoToLoad;

        private int holderResId;

        BitmapDisplayer(Bitmap b, PhotoToLoad p, int resId) {
            bitmap = b;
            photoToLoad = p;
            holderResId = resId;
        }

        @Override
        public void run() {
            // Repeated on the UI thread, since a rebind can happen while this task waits in the
            // queue.
            if (mImageViewReused(photoToLoad))
                return;
            // 加载成功显示图片，（保存图片在内存中的操作已经在调用前完成了）
            if (bitmap != null) {
                photoToLoad.mImageView.setImageBitmap(bitmap);
            } else
            // 加载失败显示默认图片
            {
                // A positive holder ID wins; normal loads pass -1, so they show the default
                // drawable.
                photoToLoad.mImageView.setImageResource(holderResId > 0 ? holderResId : stub_id);
            }

        }
    }
}
