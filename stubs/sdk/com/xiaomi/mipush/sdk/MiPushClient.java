/*
 * Stand-in for the Xiaomi push SDK's MiPushClient. There is no push server: registering makes no
 * network call and only gives this install a registration id of its own (a random UUID, kept in
 * the app's SharedPreferences so it stays the same across launches), which it hands to the app's
 * PushMessageReceiver as the register result, as the push service does. Clearing a notification
 * cancels it through NotificationManager.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    private static final String TAG = "MiPushClient";
    private static final String PREFS_NAME = "mipush";
    private static final String KEY_REG_ID = "reg_id";

    public static final String COMMAND_REGISTER = "register";

    /** The action of the app's PushMessageReceiver. */
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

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

        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        result.setResultCode(ErrorCode.SUCCESS);
        result.setCommandArguments(Collections.singletonList(regId));
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageHelper.KEY_COMMAND, result);
        // Only the app itself holds its MIPUSH_RECEIVE permission.
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }
}
