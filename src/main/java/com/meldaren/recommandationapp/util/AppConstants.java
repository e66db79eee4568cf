package com.meldaren.recommandationapp.util;

import android.os.Environment;

import java.io.File;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * The app's working directory on external storage, ending in "/". Temporary photos go to its
     * "phototmp/" subdirectory.
     */
    public static final String APP_DEFAULT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "bralenex" + File.separator;
}
