/*
 * Reads and writes one channel's external alarm input config through ConfigTask's Read and Write
 * tasks, and hands each answer to the single listener held here. The listener is looked up when a
 * task finishes, not when it starts, so a listener set in the meantime gets the answer, and with
 * none set the answer is dropped. A read also passes on the login and the alarm input and output
 * counts held by the Read task.
 */
package com.mm.buss.exalarm;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/**
 * The external (IPC) alarm input config ("ExAlarmInput").
 * Read and written per channel; each answer goes to the listener registered last, on the main thread.
 */
public class ExAlarmInputConfigManager {
	private static ExAlarmInputConfigManager instance;
	private ExAlarmInputConfigListener listener;

	public static synchronized ExAlarmInputConfigManager getInstance() {
		if (instance == null) {
			instance = new ExAlarmInputConfigManager();
		}
		return instance;
	}

	/** Replaces the listener. */
	public void addListener(ExAlarmInputConfigListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers {@link ExAlarmInputConfigListener#onGetExAlarmInputConfig}, with the device's alarm input and output counts.
	 */
	public void requestExAlarmInputConfig(DeviceInfo device, int channel) {
		// login, alarmIn, alarmOut and config are fields of the Read task that done() reads.
		new ConfigTask.Read(device, "ExAlarmInput", channel) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onGetExAlarmInputConfig(result, login, alarmIn, alarmOut, (CFG_EXALARMINPUT_INFO) config);
				}
			}
		}.start();
	}

	public void setExAlarmInputConfig(DeviceInfo device, int channel, CFG_EXALARMINPUT_INFO info) {
		// A write answers only with its result code; read the config again to see what the device
		// kept.
		new ConfigTask.Write(device, "ExAlarmInput", channel, info) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onSetExAlarmInputConfig(result);
				}
			}
		}.start();
	}

	public interface ExAlarmInputConfigListener {
		/** result 0 or an error code; alarmInCount and alarmOutCount are set on success. */
		void onGetExAlarmInputConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_EXALARMINPUT_INFO info);

		void onSetExAlarmInputConfig(int result);
	}
}
