package com.meldaren.recommandationapp.module.photochooser.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the Intent that starts CropImageActivity: the source image is center-cropped to
 * outputX x outputY and written as JPEG to the save Uri. Both Uris are file Uris.
 */
public class CropImageIntentBuilder {
    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_OUTPUT_QUALITY = "outputQuality";
    static final String EXTRA_SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";

    private static final int DEFAULT_QUALITY = 100;

    private final int mOutputX;
    private final int mOutputY;
    private final Uri mSaveUri;
    private int mOutputQuality = DEFAULT_QUALITY;
    private boolean mScaleUpIfNeeded;
    private Uri mSourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        mOutputX = outputX;
        mOutputY = outputY;
        mSaveUri = saveUri;
    }

    /**
     * JPEG quality from 0 to 100; 100 when not set.
     */
    public void setOutputQuality(int outputQuality) {
        mOutputQuality = outputQuality;
    }

    /**
     * When false, a source smaller than the output size is cropped but not enlarged.
     */
    public void setScaleUpIfNeeded(boolean scaleUpIfNeeded) {
        mScaleUpIfNeeded = scaleUpIfNeeded;
    }

    public void setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(mSourceImage);
        intent.putExtra(EXTRA_OUTPUT_X, mOutputX);
        intent.putExtra(EXTRA_OUTPUT_Y, mOutputY);
        intent.putExtra(EXTRA_OUTPUT_QUALITY, mOutputQuality);
        intent.putExtra(EXTRA_SCALE_UP_IF_NEEDED, mScaleUpIfNeeded);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        return intent;
    }
}
