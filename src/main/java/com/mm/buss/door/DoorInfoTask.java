/*
 * Reads the "DeviceInfo" map of a door station through BackgroundTask's login and keeps its lock
 * count for onPostExecute, which only toggles the visibility of the lock number.
 */
package com.mm.buss.door;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.task.BackgroundTask;
import com.mm.data.ModuleDeviceInfo;

import java.util.Map;

/** Reads how many locks a door station has; the listener shows the lock number when it has more than one. */
public class DoorInfoTask extends BackgroundTask {
	private final Listener listener;
	private int locks;

	public interface Listener {
		void setUnlockNumVisible(boolean visible);
	}

	public DoorInfoTask(ModuleDeviceInfo device, Listener listener) {
		this.deviceInfo = device;
		this.listener = listener;
	}

	@Override
	protected Integer startPlayback(LoginHandle loginHandle, String... params) {
		Map<?, ?> info = (Map<?, ?>) INetSDK.GetDevConfig(loginHandle.handle, "DeviceInfo", 0);
		if (info == null) {
			return INetSDK.GetLastError();
		}
		locks = Integer.parseInt(String.valueOf(info.get("locks")));
		return 0;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result code is ignored: on failure locks stays 0, so the lock number is hidden, the
		// same as for a single lock.
		listener.setUnlockNumVisible(locks > 1);
	}
}
