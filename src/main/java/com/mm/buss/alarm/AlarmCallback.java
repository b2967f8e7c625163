/*
 * Wraps the listener through which AlarmOutManager reports a device's alarm outputs, tagged with
 * the device id.
 */
package com.mm.buss.alarm;

import com.company.NetSDK.ALARM_CONTROL;

/** Holds the listener of {@link AlarmOutManager#getAlarmOut}. */
public interface AlarmCallback {
	interface Listener {
		/** result 0 or an error code; outputs holds each alarm output's index and state (1 = on). */
		void onAlarmOutResult(int result, int deviceId, ALARM_CONTROL[] outputs);
	}
}
