/*
 * Mutable record of one stored device, which DeviceManager copies field by field to and from the
 * devices table. ModuleDeviceInfo extends it for door stations, and DeviceManager chooses that
 * subclass by moduleType. channelCount is never written to the table; it is filled when the device
 * is read, from a count of its channel rows. The alias accessors at the end forward to the main
 * ones, so both names read and write the same fields.
 */
package com.mm.data;

import java.io.Serializable;

/** A stored device (row of the "devices" table); id -1 = not stored yet. */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * DeviceManager.updateDevice matches rows by this id, so it must hold the stored id before an
	 * update.
	 */
	private int id = -1;
	private String name;
	private String address;
	private String port;
	private String username;
	private String password;
	/** Address kind in the device editor (0 and 4: serial number/P2P, 1-3: IP or domain). */
	private int type;
	private int protocol;
	/**
	 * Identity the device is subscribed for pushes under (and that pushes name it by): a random
	 * UUID made when the device is created, or the hardware serial of a device being initialised.
	 */
	private String uuid;
	private int previewStream;
	/**
	 * Defaults to 1, the main stream in the mode that getStreamMode reports.
	 */
	private int playbackStream = 1;
	/** 1 = door station (stored and read back as ModuleDeviceInfo). */
	protected int moduleType;
	private int deviceType;
	private int state;
	private int channelCount;
	private boolean shareSupported;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getPreviewStream() {
		return previewStream;
	}

	public void setPreviewStream(int previewStream) {
		this.previewStream = previewStream;
	}

	public int getPlaybackStream() {
		return playbackStream;
	}

	public void setPlaybackStream(int playbackStream) {
		this.playbackStream = playbackStream;
	}

	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** 1 = may receive door pushes: only a door station subscribed for them (ModuleDeviceInfo). */
	public int getPermission() {
		return 0;
	}

	/** The number of the device's stored channels. */
	public int getChannelCount() {
		return channelCount;
	}

	/**
	 * Package-private: DeviceManager.fromCursor sets it from the computed channel_count column, so
	 * it holds the count at read time and goes stale if channels change afterwards.
	 */
	void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public boolean isShareSupported() {
		return shareSupported;
	}

	// The same members under the other names callers use.

	public int getDeviceId() {
		return getId();
	}

	public String getDeviceName() {
		return getName();
	}

	public String getUsername() {
		return getUserName();
	}

	public void setUsername(String username) {
		setUserName(username);
	}

	public int getDefaultStream() {
		return getPreviewStream();
	}

	/** The playback stream as the SDK's stream mode (1 = main, 2 = extra). */
	public int getStreamMode() {
		return getPlaybackStream();
	}

	public String getIdentifier() {
		return getUuid();
	}

	public String getSerialNumber() {
		// getIdentifier, getSerialNumber, setSerial and setSn all read or write the same uuid
		// field, so a serial set here replaces the identity that DeviceManager.getDeviceBySn
		// matches pushes by.
		return getUuid();
	}

	public void setSerial(String serial) {
		setUuid(serial);
	}

	public void setSn(String sn) {
		setUuid(sn);
	}
}
