package com.mm.params;

import com.mm.data.DeviceInfo;

/** A talk to start (or, cancelled, to stop): the device, its channel (-1: the whole device), a listener of its own. */
public class TalkRequest {
	public Object listener;
	public int channel = -1;
	public DeviceInfo device;
	public boolean cancelled;
	public boolean broadcast;
	public Object extra;
}
