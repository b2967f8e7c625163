/*
 * Receives a fragment event with its type, bundle and an int argument.
 */
package com.mm.common.baseClass;

import android.os.Bundle;

/**
 * Implemented by activities that take the messages their fragments send with sendToActivity.
 */
public interface IEventHandler {
    void handleFragmentEvent(int msgType, Bundle data, int arg);
}
