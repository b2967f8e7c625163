/*
 * A message event for device management that adds nothing to MessageEvent beyond its own type.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import com.mm.common.baseClass.MessageEvent;

public class DeviceMessageEvent extends MessageEvent {
	public DeviceMessageEvent(String message) {
		super(message);
	}
}
