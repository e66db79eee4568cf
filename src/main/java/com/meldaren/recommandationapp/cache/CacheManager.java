package com.meldaren.recommandationapp.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.util.config.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * File cache under the app's cache directory. Serializable objects are kept one file per key in
 * "object_cache"; bitmaps one PNG file per key in "image_cache_local". The image pipeline keeps
 * its own disk cache in "image_cache"; it counts as image cache for the size and clear calls.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";

    private static final String OBJECT_CACHE_DIR = "object_cache";
    private static final String IMAGE_CACHE_DIR = "image_cache_local";
    /** Default directory name of the image pipeline's disk cache inside getCacheDir(). */
    private static final String PIPELINE_CACHE_DIR = "image_cache";

    private static final String KEY_FRIENDS = "cache_friends";

    /** Age after which loadCache(..., false) treats an entry as missing: one day. */
    private static final long CACHE_EXPIRE_TIME = 24L * 60 * 60 * 1000;

    private static final Object sLock = new Object();

    private CacheManager() {
    }

    // ---------------------------------------------------------------- objects

    /**
     * Reads the object saved under key.
     *
     * @param ignoreExpire true returns the entry whatever its age; false returns null for an entry
     *                     older than one day, so the caller fetches fresh data instead.
     * @return the object, or null when there is no readable entry
     */
    public static Object loadCache(Context context, String key, boolean ignoreExpire) {
        File file = getObjectFile(context, key);
        if (!file.exists()) {
            return null;
        }
        if (!ignoreExpire && System.currentTimeMillis() - file.lastModified() > CACHE_EXPIRE_TIME) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readObject();
        } catch (Exception e) {
            // An unreadable entry (for example written by an older class version) is dropped.
            Logger.e(TAG, "loadCache " + key + ": " + e);
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Saves value under key, replacing any earlier entry. A null value removes the entry. The
     * value must be Serializable, including everything it references; otherwise nothing is
     * saved.
     */
    public static void saveCache(Context context, String key, Object value) {
        File file = getObjectFile(context, key);
        if (value == null) {
            file.delete();
            return;
        }
        if (!(value instanceof Serializable)) {
            Logger.e(TAG, "saveCache " + key + ": not Serializable " + value.getClass().getName());
            return;
        }
        synchronized (sLock) {
            File tmp = new File(file.getPath() + ".tmp");
            ObjectOutputStream out = null;
            boolean written = false;
            try {
                out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
                out.writeObject(value);
                out.flush();
                written = true;
            } catch (IOException e) {
                Logger.e(TAG, "saveCache " + key + ": " + e);
            } finally {
                closeQuietly(out);
            }
            // Readers only ever see a complete file: the new one replaces the old in one step.
            if (written && tmp.renameTo(file)) {
                return;
            }
            tmp.delete();
        }
    }

    /**
     * The signed-in user's friend list, as saved by UserAccountInfo under "cache_friends". An
     * empty list when nothing is cached.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<User> loadFriendCache(Context context) {
        Object cache = loadCache(context, KEY_FRIENDS, true);
        if (cache instanceof ArrayList) {
            return (ArrayList<User>) cache;
        }
        return new ArrayList<User>();
    }

    // ---------------------------------------------------------------- images

    /**
     * The bitmap saved under key, or null.
     */
    public static Bitmap loadImageCache(Context context, String key) {
        File file = getImageFile(context, key);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Saves bitmap as a PNG under key. A null bitmap saves nothing.
     */
    public static void saveImageCache(Context context, String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        synchronized (sLock) {
            File file = getImageFile(context, key);
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = null;
            boolean written = false;
            try {
                out = new BufferedOutputStream(new FileOutputStream(tmp));
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (IOException e) {
                Logger.e(TAG, "saveImageCache " + key + ": " + e);
                written = false;
            } finally {
                closeQuietly(out);
            }
            if (written && tmp.renameTo(file)) {
                return;
            }
            tmp.delete();
        }
    }

    /**
     * Size of the image caches in MB, rounded to two decimals (for example 12.35).
     */
    public static float getImageCacheSize(Context context) {
        long bytes = getDirSize(getImageDir(context))
                + getDirSize(new File(context.getCacheDir(), PIPELINE_CACHE_DIR));
        return Math.round(bytes * 100f / (1024 * 1024)) / 100f;
    }

    /**
     * Deletes the saved bitmaps and the image pipeline's disk cache. Safe to call off the main
     * thread.
     */
    public static void clearImageCache(Context context) {
        synchronized (sLock) {
            deleteDirContent(getImageDir(context));
        }
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearDiskCaches();
        } else {
            deleteDirContent(new File(context.getCacheDir(), PIPELINE_CACHE_DIR));
        }
    }

    /**
     * Deletes every cached object and image.
     */
    public static void clearAllCache(Context context) {
        synchronized (sLock) {
            deleteDirContent(getObjectDir(context));
        }
        clearImageCache(context);
    }

    // ---------------------------------------------------------------- files

    private static File getObjectDir(Context context) {
        File dir = new File(context.getCacheDir(), OBJECT_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getImageDir(Context context) {
        File dir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Keys are app-chosen names such as "cache_user_42"; a path separator would leave the
     * directory, so it is replaced.
     */
    private static File getObjectFile(Context context, String key) {
        return new File(getObjectDir(context), key.replace(File.separatorChar, '_'));
    }

    /**
     * Image keys are derived from URLs and may be longer than a file name allows, so the file is
     * named by the key's MD5.
     */
    private static File getImageFile(Context context, String key) {
        return new File(getImageDir(context), md5(key) + ".png");
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            String hex = new BigInteger(1, hash).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getDirSize(f) : f.length();
        }
        return size;
    }

    private static void deleteDirContent(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDirContent(f);
            }
            f.delete();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
