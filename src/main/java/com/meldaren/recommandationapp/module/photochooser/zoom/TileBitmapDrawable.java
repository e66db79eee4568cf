package com.meldaren.recommandationapp.module.photochooser.zoom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Drawable that TouchImageView wraps every bitmap in, so viewers can read the full bitmap back
 * through getBitmap().
 */
public class TileBitmapDrawable extends BitmapDrawable {

    /**
     * Progress of preparing a large image for display.
     */
    public interface OnInitializeListener {
        void onStartInitialization();

        void onEndInitialization();

        void onError(Exception ex);
    }

    public TileBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
