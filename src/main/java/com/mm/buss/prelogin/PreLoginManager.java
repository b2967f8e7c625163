/*
 * A lazily made singleton whose start walks both device lists. For each device it builds the login
 * info through DeviceLoginManager and passes it to INameSolution. It keeps no state of its own.
 */
package com.mm.buss.prelogin;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

/** Hands every stored device (normal and door) to the name-resolution pre-login before its service starts. */
public class PreLoginManager {
	private static PreLoginManager instance;

	public static synchronized PreLoginManager getInstance() {
		if (instance == null) {
			instance = new PreLoginManager();
		}
		return instance;
	}

	public void start() {
		for (int category = 0; category <= 1; category++) {
			for (DeviceInfo d : DeviceManager.getInstance().getDeviceList(category)) {
				INameSolution.instance().updatePreLoginDevice(DeviceLoginManager.getInstance().buildLoginInfo(d));
			}
		}
	}
}
