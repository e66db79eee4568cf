package com.meldaren.recommandationapp.util.config;

import android.util.Log;

import com.meldaren.recommandationapp.ui.JianjianApplication;

/**
 * Log wrapper that writes only in builds with logs (JianjianApplication.isRelease 1 or 3).
 */
public class Logger {

    public static boolean isLogEnabled() {
        return JianjianApplication.isRelease == 1 || JianjianApplication.isRelease == 3;
    }

    public static void d(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLogEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
