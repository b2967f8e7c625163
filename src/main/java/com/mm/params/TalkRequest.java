/*
 * Public fields only; channel starts at -1 so an unset request means no window, while the others
 * start null or false.
 */
package com.mm.params;

import com.mm.data.DeviceInfo;

/**
 * A talk to start (or, cancelled, to stop): the device, the window it is for (channel; -1: none), the device's
 * channel in extra (none: 0), a listener of its own.
 */
public class TalkRequest {
	public Object listener;
	public int channel = -1;
	public DeviceInfo device;
	public boolean cancelled;
	public boolean broadcast;
	public Object extra;
}
