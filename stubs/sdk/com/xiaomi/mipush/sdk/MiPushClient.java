/*
 * Stand-in for the Xiaomi push SDK's MiPushClient. There is no push server: registering makes no
 * network call and only gives this install a registration id of its own (a random UUID, kept in
 * the app's SharedPreferences so it stays the same across launches). Clearing a notification
 * cancels it through NotificationManager.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MiPushClient {

    private static final String TAG = "MiPushClient";
    private static final String PREFS_NAME = "mipush";
    private static final String KEY_REG_ID = "reg_id";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        Log.d(TAG, "registered " + appId + " locally as " + regId + " (no push server)");
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }
}
