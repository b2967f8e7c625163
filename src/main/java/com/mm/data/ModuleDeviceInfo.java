/*
 * Extends DeviceInfo with door station fields and reports the push subscription flag as the
 * device's permission. The extra setters and getters at the end forward to the main accessors, so
 * either name reads or changes the same field.
 */
package com.mm.data;

/** A door station: a device with a room number and a push subscription state. */
public class ModuleDeviceInfo extends DeviceInfo {

	private static final long serialVersionUID = 1L;

	private String roomNo;
	private int soundOnly;
	/** 0/1 = push subscription off/on. */
	private int subscribe;
	private int streamType;

	public ModuleDeviceInfo() {
		// Sets the inherited moduleType at construction; setDeviceCategory can overwrite it later
		// through setModuleType.
		moduleType = 1;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public int getSoundOnly() {
		return soundOnly;
	}

	public void setSoundOnly(int soundOnly) {
		this.soundOnly = soundOnly;
	}

	public int getSubscribeState() {
		return subscribe;
	}

	public void setSubscribeState(int subscribe) {
		this.subscribe = subscribe;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	@Override
	public int getPermission() {
		// A door station's permission is its subscription flag, so it is 0 when off and 1 when on.
		return getSubscribeState();
	}

	/** Nothing keeps a door station's connection between calls, so it is always 0: connect anew. */
	public int getConnectState() {
		return 0;
	}

	// The same members under the other names callers use.

	public void setDeviceCategory(int category) {
		setModuleType(category);
	}

	public int getSubscribe() {
		return getSubscribeState();
	}

	public void setSubscribe(int subscribe) {
		setSubscribeState(subscribe);
	}

	public void setPushState(int subscribe) {
		setSubscribeState(subscribe);
	}

	public void setSoundOnlyState(int soundOnly) {
		setSoundOnly(soundOnly);
	}
}
