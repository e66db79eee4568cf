/*
 * Stand-in for the Xiaomi statistics SDK's MiStatInterface. Nothing leaves the device: count
 * events and page visits are only written to the Android log (tag "MiStat"). The page being
 * visited is kept in memory so that recordPageEnd can log how long it was shown.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

public class MiStatInterface {

    private static final String TAG = "MiStat";

    private static String sPageName;
    private static long sPageStart;

    private MiStatInterface() {
    }

    public static void recordCountEvent(String category, String key) {
        Log.d(TAG, "count " + category + " / " + key);
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
        Log.d(TAG, "count " + category + " / " + key + " " + params);
    }

    public static synchronized void recordPageStart(Context context, String pageName) {
        sPageName = pageName;
        sPageStart = SystemClock.elapsedRealtime();
        Log.d(TAG, "page start " + pageName);
    }

    /**
     * Ends the page of the last recordPageStart; does nothing when no page is open.
     */
    public static synchronized void recordPageEnd() {
        if (sPageName == null) {
            return;
        }
        Log.d(TAG, "page end " + sPageName + " after "
                + (SystemClock.elapsedRealtime() - sPageStart) + " ms");
        sPageName = null;
    }
}
