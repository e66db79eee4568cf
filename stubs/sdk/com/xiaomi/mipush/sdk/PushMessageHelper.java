/*
 * Stand-in for the Xiaomi push SDK's PushMessageHelper: the extras under which the push service
 * hands a MiPushMessage or a MiPushCommandMessage to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

public class PushMessageHelper {

    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    private PushMessageHelper() {
    }
}
