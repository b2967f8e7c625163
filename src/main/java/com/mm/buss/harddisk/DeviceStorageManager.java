/*
 * Runs one hard-disk query in an anonymous BackgroundTask. The instance initialiser sets the
 * device the task works on, startPlayback queries the disk state with the login handle, and
 * onPostExecute hands the code, the device id and the state to the callback. state stays null when
 * the query fails.
 */
package com.mm.buss.harddisk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.harddisk.callback.ICheckHarddiskCallBack;
import com.mm.buss.task.BackgroundTask;
import com.mm.data.DeviceInfo;

/** Reads a device's hard disks in the background; the callback hears them on the main thread. */
public class DeviceStorageManager {
	private static DeviceStorageManager instance;

	public static synchronized DeviceStorageManager getInstance() {
		if (instance == null) {
			instance = new DeviceStorageManager();
		}
		return instance;
	}

	public void checkHarddisk(final DeviceInfo device, final ICheckHarddiskCallBack callback) {
		new BackgroundTask() {
			private SDK_HARDDISK_STATE state;

			{
				// Set in an instance initialiser because an anonymous class has no constructor of
				// its own.
				deviceInfo = device;
			}

			@Override
			protected Integer startPlayback(LoginHandle loginHandle, String... params) {
				state = INetSDK.QueryHardDiskState(loginHandle.handle);
				return state != null ? 0 : INetSDK.GetLastError();
			}

			@Override
			protected void onPostExecute(Object result) {
				// callback is called without a null check, so callers must pass one.
				callback.onCheckHarddisk((Integer) result, device.getId(), state);
			}
		}.execute();
	}
}
