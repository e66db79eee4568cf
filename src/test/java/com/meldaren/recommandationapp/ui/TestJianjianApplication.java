package com.meldaren.recommandationapp.ui;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric takes this class in place of JianjianApplication: Fresco's native loader has no
 * native library folder under Robolectric, and its pipeline must run without native code.
 */
public class TestJianjianApplication extends JianjianApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .experiment().setNativeCodeDisabled(true).build());
    }
}
