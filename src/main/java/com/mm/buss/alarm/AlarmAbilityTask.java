/*
 * Queries a logged-in device for its alarm input count and probes whether a flash light config can
 * be read, keeping both answers in fields that onPostExecute passes to the listener together with
 * the result code.
 */
package com.mm.buss.alarm;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.ConfigTask;
import com.mm.buss.task.BackgroundTask;
import com.mm.data.DeviceInfo;

/**
 * Probes what the remote config list may offer: the device's alarm input count and whether it has a flash
 * light (its "FlashLight" config can be read). Answers on the main thread.
 */
public class AlarmAbilityTask extends BackgroundTask {
	private final AbilityListener listener;
	private int alarmInCount;
	private boolean flashLight;

	public AlarmAbilityTask(DeviceInfo device, AbilityListener listener) {
		this.deviceInfo = device;
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Integer startPlayback(LoginHandle loginHandle, String... params) {
		Integer count = new Integer(0);
		// On failure the method returns before either field is set, so the listener gets the error
		// with 0 inputs and no flash light.
		if (!INetSDK.QueryIOControlState(loginHandle.handle, 1, null, count, 5000)) {
			return ConfigTask.lastError();
		}
		alarmInCount = count;
		// A null answer only means no flash light; the error behind it is not reported.
		flashLight = INetSDK.GetDevConfig(loginHandle.handle, "FlashLight", 0) != null;
		return 0;
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onGetAlarmAbility((Integer) result, alarmInCount, flashLight);
	}

	public interface AbilityListener {
		void onGetAlarmAbility(int result, int alarmInCount, boolean flashLightEnabled);
	}
}
