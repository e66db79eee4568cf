/*
 * Maps paths to soft references of bitmaps in one static HashMap shared by all instances.
 */
package com.meldaren.recommandationapp.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 内存缓存对象，使用内存中软引用缓存已下载的图片
 * 
 */
class ImageMemoryCache {
    /** 软引用缓存已下载图片 */
    private final static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    Bitmap get(String id) {
        Bitmap bitmap = null;
        if (!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref = cache.get(id);
        // The collector may clear an entry under memory pressure; get then returns null, as it
        // does for an unknown path.
        bitmap = ref.get();
        return bitmap;
    }

    void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

}
