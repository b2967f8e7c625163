/*
 * Each call builds a fresh ModifyPasswordTask, so several changes run independently and each
 * answers its own listener.
 */
package com.mm.buss.password;

import com.mm.data.DeviceInfo;

/** Runs password changes in the background; the listener hears the result on the main thread. */
public class ModifyPasswordManager {
	private static ModifyPasswordManager instance;

	public static synchronized ModifyPasswordManager getInstance() {
		if (instance == null) {
			instance = new ModifyPasswordManager();
		}
		return instance;
	}

	public void modifyPassword(DeviceInfo device, String oldPassword, String newPassword,
			ModifyPasswordTask.OnModifyPasswordResultListener listener) {
		new ModifyPasswordTask(device, oldPassword, newPassword, listener).execute();
	}
}
