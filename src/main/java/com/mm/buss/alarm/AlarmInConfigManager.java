/*
 * A singleton that runs ConfigTask reads and writes of the "AlarmIn" config for one channel and
 * forwards each outcome to its single listener field, which callers replace rather than add to.
 */
package com.mm.buss.alarm;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/**
 * The local alarm input config ("AlarmIn").
 * Read and written per channel; each answer goes to the listener registered last, on the main thread.
 */
public class AlarmInConfigManager {
	private static AlarmInConfigManager instance;
	private AlarmInConfigListener listener;

	public static synchronized AlarmInConfigManager getInstance() {
		if (instance == null) {
			instance = new AlarmInConfigManager();
		}
		return instance;
	}

	/** Replaces the listener. */
	public void addListener(AlarmInConfigListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers {@link AlarmInConfigListener#onGetAlarmInConfig}, with the device's alarm input and output counts.
	 */
	public void requestAlarmInConfig(DeviceInfo device, int channel) {
		new ConfigTask.Read(device, "AlarmIn", channel) {
			@Override
			protected void done(int result) {
				// The listener is read when the task finishes, so one set while the task ran gets
				// the answer, and with none set the answer is dropped. After a failed login the
				// counts stay 0 and info is null.
				if (listener != null) {
					listener.onGetAlarmInConfig(result, login, alarmIn, alarmOut, (CFG_ALARMIN_INFO) config);
				}
			}
		}.start();
	}

	public void setAlarmInConfig(DeviceInfo device, int channel, CFG_ALARMIN_INFO info) {
		new ConfigTask.Write(device, "AlarmIn", channel, info) {
			@Override
			protected void done(int result) {
				// The same rule holds here: the write result goes to whichever listener is set
				// when the task completes.
				if (listener != null) {
					listener.onSetAlarmInConfig(result);
				}
			}
		}.start();
	}

	public interface AlarmInConfigListener {
		/** result 0 or an error code; alarmInCount and alarmOutCount are set on success. */
		void onGetAlarmInConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_ALARMIN_INFO info);

		void onSetAlarmInConfig(int result);
	}
}
