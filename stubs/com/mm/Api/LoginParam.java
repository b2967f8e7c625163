package com.mm.Api;

/** Stand-in for the media API's login parameters of a camera's device: the app's device id (decimal) and how to reach it. */
public class LoginParam implements java.io.Serializable {
	public String deviceID;
	public String address;
	public int port;
	public String userName;
	public String password;

	public String getDeviceID() {
		return deviceID;
	}
}
