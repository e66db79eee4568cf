/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver, the base of an app's push receiver.
 * The push service hands its results to the receiver the app declares in its manifest for the
 * action com.xiaomi.mipush.RECEIVE_MESSAGE: here MiPushClient.registerPush sends the register
 * result that way. A message carries a MiPushMessage under PushMessageHelper.KEY_MESSAGE, a
 * command result a MiPushCommandMessage under PushMessageHelper.KEY_COMMAND.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(PushMessageHelper.KEY_MESSAGE);
        if (message != null) {
            onReceivePassThroughMessage(context, message);
        }
        MiPushCommandMessage command =
                (MiPushCommandMessage) intent.getSerializableExtra(PushMessageHelper.KEY_COMMAND);
        if (command != null && MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
            onReceiveRegisterResult(context, command);
        }
    }

    /** A pass-through message: the SDK shows nothing, the app handles it. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** The result of MiPushClient.registerPush; its first argument is the registration id. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
