package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the login component: device logins keyed by the app's device id (a decimal string), counted, so
 * that every login(...) is matched by one release(deviceId); logout(deviceId) ends the login whatever the count.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	/** device id -> { LoginHandle, Integer count, String address and credentials } */
	private final Map<String, Object[]> logins = new HashMap<String, Object[]>();

	public static LoginManager instance() {
		return instance;
	}

	/**
	 * Logs in to the stand-in device at address (IP or host name with port, serial number or MAC) and returns
	 * a handle, or handle 0 with errorCode (and leftLogTimes after a wrong password). A device id logged in with
	 * the same address and credentials shares the handle and counts one more reference.
	 */
	public synchronized LoginHandle login(String deviceId, String address, int port, String user, String password) {
		String key = address + "\n" + port + "\n" + user + "\n" + password;
		Object[] s = logins.get(deviceId);
		if (s != null && s[2].equals(key) && StandInDevice.alive(((LoginHandle) s[0]).handle)) {
			s[1] = (Integer) s[1] + 1;
			return copy((LoginHandle) s[0]);
		}
		logout(deviceId);
		int[] left = new int[1];
		LoginHandle h = new LoginHandle();
		h.deviceId = deviceId;
		h.handle = StandInDevice.login(address, port, user, password, left);
		if (h.handle == 0) {
			h.errorCode = INetSDK.GetLastError();
			h.leftLogTimes = left[0];
			return h;
		}
		h.dvrType = StandInDevice.dvrType(h.handle);
		logins.put(deviceId, new Object[] { h, 1, key });
		return copy(h);
	}

	private static LoginHandle copy(LoginHandle h) {
		LoginHandle c = new LoginHandle();
		c.handle = h.handle;
		c.deviceId = h.deviceId;
		c.dvrType = h.dvrType;
		return c;
	}

	/** Gives back one reference; the last one ends the login. */
	public synchronized void release(String deviceId) {
		Object[] s = logins.get(deviceId);
		if (s != null) {
			s[1] = (Integer) s[1] - 1;
			if ((Integer) s[1] <= 0) {
				logout(deviceId);
			}
		}
	}

	/** The device id whose login holds the handle, or null. */
	public synchronized String getDeviceId(long handle) {
		for (Map.Entry<String, Object[]> e : logins.entrySet()) {
			if (((LoginHandle) e.getValue()[0]).handle == handle) {
				return e.getKey();
			}
		}
		return null;
	}

	public synchronized void logout(String deviceId) {
		Object[] s = logins.remove(deviceId);
		if (s != null) {
			StandInDevice.logout(((LoginHandle) s[0]).handle);
		}
	}
}
