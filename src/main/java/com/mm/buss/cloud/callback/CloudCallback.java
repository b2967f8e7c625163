/*
 * Called by CloudManager.loadCloudDevices, from its worker thread, with every parsed device of the
 * account.
 */
package com.mm.buss.cloud.callback;

import com.mm.data.DeviceInfo;

import java.util.List;

/** The result of a cloud account's device list: 0 ok, 1 no devices, 2 wrong user or password, -1 no answer. */
public interface CloudCallback {
	void onCloudDevicesLoaded(int result, List<DeviceInfo> devices);
}
