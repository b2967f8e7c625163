/*
 * Fragment-side contract for sending a typed event to the activity.
 */
package com.mm.common.baseClass;

import android.os.Bundle;

/**
 * Sends a message to the host activity.
 */
public interface IEventSender {
    void sendToActivity(int msgType, Bundle data, int isFlush);
}
