/*
 * Plain field holder for a rights check: the device id and the address the right is checked on.
 */
package com.mm.params;

/** A user right to check on a logged-in device: channelName is the right ("Replay_01", "MPTZ"). */
public class PlaybackRequest {
	public int deviceId;
	public String address;
	public String channelName;
}
