/*
 * Decodes image files or byte arrays into size-reduced, EXIF-rotated bitmaps and writes bitmaps
 * out as JPEG. The decoders first read only the image bounds, then choose a power-of-two sample
 * size with calculateInSampleSize, then decode again and apply a Matrix for rotation and optional
 * extra scaling. innerDecode feeds compressBitmap, which saves through saveBitmap2file, and
 * isNeedCompress decides whether decode uses the requested size at all. No state is shared: each
 * call builds its own BitmapFactory.Options and Matrix.
 */
package com.meldaren.recommandationapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * 压缩图片
     * 
     * @param picPath
     *            图片路径
     * @param reqWidth
     *            请求宽度
     * @param reqHeight
     *            请求高度
     * @param paramValue
     *            可空，存原图宽、高和缩放比
     */
    public static Bitmap decode(String picPath, int reqWidth, int reqHeight, float[] paramValue) {
        // The first pass only fills outWidth and outHeight, so the original size is known before
        // any pixel memory is allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(picPath, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // Small files and the -1/-1 request both fall back to a fixed sample size of 2, meaning
        // half width and half height; only the remaining case honours the requested size.
        if (isNeedCompress(picPath) == false) {
            options.inSampleSize = 2;
        } else if (reqWidth == -1 && reqHeight == -1) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        }

        // When paramValue is given it must hold at least three elements: original width, original
        // height and the sample size used.
        if (paramValue != null) {
            paramValue[0] = outWidth;
            paramValue[1] = outHeight;
            // 存比率
            paramValue[2] = options.inSampleSize;
        }

        Bitmap bitmap = null;
        options.inJustDecodeBounds = false;
        try {
            int degress = getOrientation(picPath);
            if (degress > 0) {
                // 按 EXIF 方向旋转
                Matrix m = new Matrix();
                m.postRotate(degress);
                // A 90 or 270 degree turn swaps the axes, so the reported width and height are
                // swapped to match the rotated result; 180 keeps them.
                if (degress != 180) {
                    if (paramValue != null) {
                        paramValue[0] = outHeight;
                        paramValue[1] = outWidth;
                    }
                }
                Bitmap bmp = BitmapFactory.decodeFile(picPath, options);
                try {
                    // The rotated copy is built from the sampled bitmap's own size, and filtering
                    // is on so the rotation is smoothed.
                    bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                } catch (Exception exe) {
                    // 捕获旋转时的异常
                    exe.printStackTrace();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(picPath, options);
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return bitmap;

    }

    /**
     * 压缩图片
     * 
     * @param picPath
     * 
     * @param reqWidth
     *            请求宽度
     * @param reqHeight
     *            请求高度
     */
    public static Bitmap innerDecode(String picPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(picPath, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Unlike decode, the sample size here always comes from the requested bounds.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        Bitmap bitmap = null;
        options.inJustDecodeBounds = false;

        // size is the extra scale applied after sampling, chosen as the smaller of the two axis
        // ratios so the result fits inside reqWidth by reqHeight. Example: a 4000x3000 image with
        // an 800x800 request gets sample 8 (500x375), wr 1.6, hr about 2.13, so size 1.6 and an
        // 800x600 result.
        float size = 1;
        if (outWidth <= reqWidth && outHeight <= reqHeight) {
            size = 1f;
        } else {
            float wr = (float) reqWidth * options.inSampleSize / outWidth;
            float hr = (float) reqHeight * options.inSampleSize / outHeight;
            size = wr < hr ? wr : hr;
        }
        Log.d("testSize", "size:" + size);
        try {
            int degress = getOrientation(picPath);
            Matrix m = new Matrix();

            // Rotation is applied before scaling; with a zero-degree orientation the rotation step
            // leaves the image unchanged.
            m.postRotate(degress);
            m.postScale(size, size);
            Bitmap bmp = BitmapFactory.decodeFile(picPath, options);
            try {
                bitmap = Bitmap.createBitmap(bmp, 0, 0, outWidth / options.inSampleSize, outHeight
                        / options.inSampleSize, m, true);
            } catch (Exception exe) {
                // 捕获旋转时的异常
                exe.printStackTrace();
                // A failure while building the scaled copy yields null rather than the unscaled
                // decode.
                bitmap = null;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return bitmap;

    }

    /**
     * 计算缩放比
     * 
     * @param options
     * @param reqWidth
     * @param reqHeight
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size until both sides fit within the request multiplied by it.
        // Example: 4000x3000 against 1000x1000 tries 1, 2, then 4, where 3000 <= 4000 and 4000 <=
        // 4000, so 4 is returned.
        while ((height > reqHeight * inSampleSize) || (width > reqWidth * inSampleSize)) {
            inSampleSize *= 2;
        }
        if (inSampleSize == 1) {
            inSampleSize = 1;

        }
        return inSampleSize;
    }

    /**
     * 获得图片旋转角度
     * 
     * @param imagePath
     *            文件路径
     * @return 角度
     */
    public static int getOrientation(String imagePath) {
        // Only the three plain rotation tags map to a non-zero angle; normal, mirrored or missing
        // tags, and any failure to read the EXIF data, all give 0.
        int degree = 0;
        try {
            File file = new File(imagePath);
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 压缩图片
     * 
     * @param result
     * @param distPath
     *            目标路径
     * @return 失败时返回 null
     */
    public static File compressBitmap(String result, int maxWidth, int maxHeight, String distPath) {
        // Returns the written file only when decoding and saving both succeed; otherwise null.
        Bitmap bitmap = innerDecode(result, maxWidth, maxHeight);

        if (bitmap != null) {
            boolean iscanSave = saveBitmap2file(bitmap, distPath);
            if (iscanSave) {
                return new File(distPath);
            }
        }

        return null;
    }

    /**
     * Saves the given bitmap unchanged in size, returning the target file, or null if the save
     * reports failure.
     */
    public static File compressBitmap(Bitmap bitmap, String distPath) {
        boolean iscanSave = saveBitmap2file(bitmap, distPath);
        if (iscanSave) {
            return new File(distPath);
        }
        return null;
    }

    static boolean saveBitmap2file(Bitmap bmp, String filename) {
        // Always writes JPEG at quality 90, creating missing parent directories and the file
        // first; the result is whatever compress reports.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 90;
        OutputStream stream = null;
        File file = new File(filename);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // The finally block closes the stream whether compress returns or throws.
        try {
            return bmp.compress(format, quality, stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 压缩 byte[]
     * 
     * @param data
     * @param reqWidth
     * @param reqHeight
     */
    public static byte[] compressByteArray(byte[] data, int reqWidth, int reqHeight) {
        // Same bounds pass, sample size and fit-inside scaling as innerDecode, but reading from
        // memory and without EXIF rotation.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        float size = 1;
        if (outWidth <= reqWidth && outHeight <= reqHeight) {
            size = 1f;
        } else {
            float wr = (float) reqWidth * options.inSampleSize / outWidth;
            float hr = (float) reqHeight * options.inSampleSize / outHeight;
            size = wr < hr ? wr : hr;
        }
        try {
            Matrix m = new Matrix();

            m.postScale(size, size);

            Bitmap bitmap = null;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            try {
                bitmap = Bitmap.createBitmap(bmp, 0, 0, outWidth / options.inSampleSize, outHeight
                        / options.inSampleSize, m, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Returns the JPEG bytes at quality 90; any exception or out-of-memory error falls
                // through to null.
                return out.toByteArray();
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Encodes at JPEG quality 100 entirely in memory and wraps the bytes in a stream; a null
     * bitmap gives null.
     */
    public static InputStream bitmapToInputStream(Bitmap bitmap) {
        if (null == bitmap)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream input = new ByteArrayInputStream(baos.toByteArray());
        return input;
    }

    /**
     * 是否需要压缩
     * 
     * @param photoPath
     *            文件路径
     */
    public static boolean isNeedCompress(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(photoPath, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // The size is compared in whatever unit FileUtils returns for the argument 2. Below 1024
        // no compression is needed; below 10240 an image whose height is more than five times its
        // width also skips it. The ratio uses integer division, so 1200x200 gives 6 and skips,
        // while 1100x200 gives 5 and compresses.
        double size = FileUtils.getFileOrFilesSize(photoPath, 2);
        if (size < 1024) {
            return false;
        } else if (size < 1024 * 10) {
            if (outHeight / outWidth > 5)
                return false;
        }
        return true;
    }

    /**
     * Center-crops the source to a square on its shorter side and scales it so that side matches
     * the target. Example: a 400x300 source with a 150x150 target crops from x 50 a 300x300
     * square, scales by 0.5 and returns 150x150. Only one of dstWidth or dstHeight drives the
     * scale, depending on orientation.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
        Bitmap result = null;
        Matrix sScaleMatrix = new Matrix();
        int wImg = src.getWidth();
        int hImg = src.getHeight();
        float scaleX = 0;
        float scaleY = 0;
        int xSpace = 0;
        int ySpace = 0;
        scaleX = dstWidth / (float) wImg;
        scaleY = dstHeight / (float) hImg;
        if (wImg > hImg) {
            xSpace = (wImg - hImg) / 2;
            scaleX = scaleY;
            sScaleMatrix.setScale(scaleX, scaleX);
            result = Bitmap.createBitmap(src, xSpace, ySpace, hImg, hImg, sScaleMatrix, true);
        } else {
            ySpace = (hImg - wImg) / 2;
            scaleY = scaleX;
            sScaleMatrix.setScale(scaleX, scaleY);
            result = Bitmap.createBitmap(src, xSpace, ySpace, wImg, wImg, sScaleMatrix, true);
        }
        return result;
    }
}
