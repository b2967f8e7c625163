/*
 * Plain holder for a device found online, keeping its serial number, name and IP address, each
 * read and written through its own getter and setter.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

class OnlineDevice {
	private String serialNumber;
	private String name;
	private String ip;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
}
