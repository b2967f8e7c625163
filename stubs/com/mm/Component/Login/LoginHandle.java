package com.mm.Component.Login;

/** Stand-in for the login component's result: handle (0 = failed), error code, attempts left, device type. */
public class LoginHandle implements java.io.Serializable {
	public long handle;
	public String deviceId;
	public int errorCode;
	public int leftLogTimes;
	public int dvrType;
}
