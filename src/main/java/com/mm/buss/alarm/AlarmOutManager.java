/*
 * A singleton that starts one AlarmOutTask per call. Without states the task only reads the
 * outputs; with states it switches them first. Either way the read-back array reaches the caller's
 * own listener.
 */
package com.mm.buss.alarm;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.data.DeviceInfo;

/** Reads and switches a device's alarm outputs; answers on the main thread. */
public class AlarmOutManager {
	private static AlarmOutManager instance;

	public static synchronized AlarmOutManager getInstance() {
		if (instance == null) {
			instance = new AlarmOutManager();
		}
		return instance;
	}

	public void getAlarmOut(final DeviceInfo device, final AlarmCallback.Listener listener) {
		// Null states make the task skip the switch. The listener is called without a null check,
		// so it must be given.
		new AlarmOutTask(device, null) {
			@Override
			protected void done(int result) {
				listener.onAlarmOutResult(result, device.getId(), outputs);
			}
		}.start();
	}

	/** Sends every output's state; the reply carries the states as read back. */
	public void setAlarmOut(DeviceInfo device, ALARM_CONTROL[] states, final AlarmOutTask.OnAlarmOutListener listener) {
		new AlarmOutTask(device, states) {
			@Override
			protected void done(int result) {
				listener.onAlarmOutResult(result, outputs);
			}
		}.start();
	}
}
