package com.meldaren.recommandationapp.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes its messages to a MessageHandler. The MessageHandler is held
 * weakly, so pending delayed messages do not keep it alive; once it is collected, messages are
 * dropped.
 */
public class CommonHandler extends Handler {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageHandler> mHandlerRef;

    public CommonHandler(MessageHandler handler) {
        super(Looper.getMainLooper());
        mHandlerRef = new WeakReference<MessageHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler handler = mHandlerRef.get();
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
