/*
 * Runs on a ConfigTask login: it optionally writes all output states, then asks the device for the
 * output count, sizes outputs to that count and fills it with a second query.
 */
package com.mm.buss.alarm;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/** Switches a device's alarm outputs (when given states) and reads them all back into {@link #outputs}. */
public abstract class AlarmOutTask extends ConfigTask {
	private final ALARM_CONTROL[] states;
	protected ALARM_CONTROL[] outputs;

	AlarmOutTask(DeviceInfo device, ALARM_CONTROL[] states) {
		super(device);
		this.states = states;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected int run(long handle) {
		// Switching comes first so the read that follows shows the new states; a failed switch
		// skips the read and leaves outputs null.
		if (states != null && !INetSDK.SetIOControlState(handle, 2, states)) {
			return lastError();
		}
		Integer count = new Integer(0);
		if (!INetSDK.QueryIOControlState(handle, 2, null, count, 5000)) {
			return lastError();
		}
		outputs = new ALARM_CONTROL[count];
		return INetSDK.QueryIOControlState(handle, 2, outputs, new Integer(0), 5000) ? 0 : lastError();
	}

	public interface OnAlarmOutListener {
		/** result 0 or an error code; outputs are the states as read back after the switch. */
		void onAlarmOutResult(int result, ALARM_CONTROL[] outputs);
	}
}
