/*
 * Immutable one-string event payload; the message is set only in the constructor.
 */
package com.mm.common.baseClass;

/**
 * Event-bus payload carrying one message string.
 */
public class MessageEvent {
    private final String mMessage;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getmMessage() {
        return mMessage;
    }
}
