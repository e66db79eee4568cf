/*
 * Stand-in for the Zhuge analytics SDK's ZhugeSDK. Nothing leaves the device: events and user
 * identities are only written to the Android log (tag "ZhugeSDK"), at DEBUG level when debug mode
 * is on and VERBOSE otherwise. There is no upload, so flush has nothing to send.
 */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private boolean mDebug;

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void init(Context context) {
        log("init " + context.getPackageName());
    }

    public void identify(Context context, String uid, JSONObject properties) {
        log("identify " + uid + " " + properties);
    }

    public void track(Context context, String event, HashMap<String, ?> properties) {
        log("track " + event + " " + properties);
    }

    /**
     * Nothing is queued for upload, so there is nothing to send.
     */
    public void flush(Context context) {
        log("flush: nothing to send");
    }

    private void log(String message) {
        Log.println(mDebug ? Log.DEBUG : Log.VERBOSE, TAG, message);
    }
}
