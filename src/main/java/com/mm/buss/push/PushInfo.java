/*
 * Plain parsed-push holder; valid false makes handlePushMessage drop it unsaved.
 */
package com.mm.buss.push;

/** A received push as parsed: the device it names (serial = the identifier it was subscribed with), channel, event. */
public class PushInfo {
	public String deviceName, deviceSn, channelIndex, eventType, time, caller, callId, senseMethod;
	public boolean valid;
	public int deviceId;
}
