package com.meldaren.recommandationapp.ui;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.meldaren.recommandationapp.model.RecPhoto;

import java.util.ArrayList;

/**
 * Application entry point. Keeps the process-wide instance that the rest of the code uses as its
 * Context, and sets up the image pipeline before any SimpleDraweeView is inflated.
 */
public class JianjianApplication extends Application {

    /**
     * Build flavour. 1 is a development build with logs, 3 an API test build with logs; any other
     * value is a release build without logs.
     */
    public static int isRelease = 0;

    /**
     * The photos of the local album currently shown by the photo chooser, shared with the review
     * screen so a large list does not travel through an Intent.
     */
    public static ArrayList<RecPhoto> LOCAL_IMAGE_LIST = new ArrayList<RecPhoto>();

    private static JianjianApplication sInstance;

    public static JianjianApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // Fresco must be initialised before the first SimpleDraweeView is created.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).build();
        Fresco.initialize(this, config);
    }
}
