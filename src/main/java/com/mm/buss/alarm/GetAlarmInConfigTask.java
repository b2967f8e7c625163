/*
 * A standalone ConfigTask.Read of "AlarmIn" that hands its result and config to one listener fixed
 * at construction.
 */
package com.mm.buss.alarm;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/** A one-shot read of a local alarm input's config ("AlarmIn"), answered on the main thread. */
public class GetAlarmInConfigTask extends ConfigTask.Read {
	private final OnResultListener listener;

	public GetAlarmInConfigTask(DeviceInfo device, int channel, OnResultListener listener) {
		super(device, "AlarmIn", channel);
		this.listener = listener;
	}

	@Override
	protected void done(int result) {
		// config is null when the login or the read failed, so the listener then gets a null info
		// together with the error.
		listener.onResult(result, (CFG_ALARMIN_INFO) config);
	}

	public interface OnResultListener {
		void onResult(int result, CFG_ALARMIN_INFO info);
	}
}
