/*
 * Door-specific MessageEvent; the message string goes straight to the base class.
 */
package com.mm.android.direct.gdmsspad.door;

import com.mm.common.baseClass.MessageEvent;

public class DoorMessageEvent extends MessageEvent {
    public DoorMessageEvent(String message) {
        super(message);
    }
}
