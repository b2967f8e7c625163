/*
 * One answer per checkHarddisk call; deviceId tells which device it belongs to.
 */
package com.mm.buss.harddisk.callback;

import com.company.NetSDK.SDK_HARDDISK_STATE;

/** The disks of a device: code 0 with the state, else the error code and null. */
public interface ICheckHarddiskCallBack {
	void onCheckHarddisk(int code, int deviceId, SDK_HARDDISK_STATE state);
}
