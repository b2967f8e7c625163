/*
 * Serializable value object for one push subscription. The six-argument constructor fills the
 * subscription fields, while index and name keep 0 and null until their setters run. The setters
 * setChannelId and setType are named differently from the getters they pair with.
 */
package com.mm.data;

import java.io.Serializable;

/**
 * A push the app subscribed to: the channel (channel row id, or the alarm input index for
 * "AlarmLocal"/"AlarmNet"), the event type, the push type and the time the subscription ends.
 */
public class PushRule implements Serializable {

	/**
	 * A fixed UID keeps serialized rules readable by this class while its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int channel;
	private int deviceId;
	private String identifier;
	private String eventType;
	private int pushType;
	private long time;
	private int index;
	private String name;

	public PushRule() {
	}

	public PushRule(int channel, int deviceId, String identifier, String eventType, int pushType, long time) {
		this.channel = channel;
		this.deviceId = deviceId;
		this.identifier = identifier;
		this.eventType = eventType;
		this.pushType = pushType;
		this.time = time;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannelId(int channel) {
		this.channel = channel;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getEventType() {
		return eventType;
	}

	public int getPushType() {
		return pushType;
	}

	public void setType(int pushType) {
		this.pushType = pushType;
	}

	public long getTime() {
		return time;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
