package com.meldaren.recommandationapp.service.push;

import android.content.Context;
import android.content.Intent;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.MessageHistoryActivity;
import com.meldaren.recommandationapp.util.NotificationHelper;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Receives what the Xiaomi push service hands to the app (declared for
 * com.bralenex.permission.MIPUSH_RECEIVE): the registration id, which it keeps and sends to the
 * server, and pushed messages, which it announces to open screens and shows as a notification
 * leading to the message list.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    /** The notification id the message list clears. */
    private static final int NOTIFICATION_ID = 9999;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        if (message.getResultCode() != ErrorCode.SUCCESS || arguments == null || arguments.isEmpty()) {
            return;
        }
        String regId = arguments.get(0);
        AppPrefs.getInstance(context).setRegistrationId(regId);

        SendRegisterMessage register = new SendRegisterMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
        register.setParam("token", AppPrefs.getInstance(context).getSessionId());
        register.setParam("rid", regId);
        FusionBus.getInstance(context).sendMessage(register);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Intent newMessage = new Intent();
        newMessage.setAction("com.bralenex.newmessage");
        context.sendBroadcast(newMessage);

        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("FROM", "推送");
        NotificationHelper.setSingleTopNotification(context, intent, context.getString(R.string.app_name),
                message.getContent(), NOTIFICATION_ID);
    }
}
