/*
 * Forwards main-looper messages to an IMessageHandler kept by weak reference.
 */
package com.mm.common.baseClass;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that passes its messages to its owner. The owner is held weakly, so a
 * message left in the queue doesn't keep a finished fragment alive.
 */
public class BaseHandler extends Handler {
    private final WeakReference<IMessageHandler> owner;

    public BaseHandler(IMessageHandler owner) {
        // Bound to the main looper whatever thread constructs it, so onHandleMessage always runs
        // on the main thread.
        super(Looper.getMainLooper());
        this.owner = new WeakReference<IMessageHandler>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        IMessageHandler handler = owner.get();
        // Once the owner has been collected, messages are dropped.
        if (handler != null) {
            handler.onHandleMessage(msg);
        }
    }
}
