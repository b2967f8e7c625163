/*
 * Reads and writes one channel's network alarm input config through ConfigTask's Read and Write
 * tasks, and hands each answer to the single listener held here. The listener is looked up when a
 * task finishes, so whichever listener was set last hears it, and the answer is dropped when none
 * is set. A read also passes on the login and the alarm counts held by the Read task.
 */
package com.mm.buss.netalarm;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/**
 * The network alarm input config ("NetAlarmIn").
 * Read and written per channel; each answer goes to the listener registered last, on the main thread.
 */
public class NetAlarmInConfigManager {
	private static NetAlarmInConfigManager instance;
	private NetAlarmInConfigListener listener;

	public static synchronized NetAlarmInConfigManager getInstance() {
		if (instance == null) {
			instance = new NetAlarmInConfigManager();
		}
		return instance;
	}

	/** Replaces the listener. */
	public void addListener(NetAlarmInConfigListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers {@link NetAlarmInConfigListener#onGetNetAlarmInConfig}, with the device's alarm input and output counts.
	 */
	public void requestNetAlarmInConfig(DeviceInfo device, int channel) {
		// login, alarmIn, alarmOut and config are fields of the Read task; config is cast to the
		// network alarm input type, matching the "NetAlarmIn" name.
		new ConfigTask.Read(device, "NetAlarmIn", channel) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onGetNetAlarmInConfig(result, login, alarmIn, alarmOut, (CFG_NETALARMIN_INFO) config);
				}
			}
		}.start();
	}

	public void setNetAlarmInConfig(DeviceInfo device, int channel, CFG_NETALARMIN_INFO info) {
		// A write answers only with its result code.
		new ConfigTask.Write(device, "NetAlarmIn", channel, info) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onSetNetAlarmInConfig(result);
				}
			}
		}.start();
	}

	public interface NetAlarmInConfigListener {
		/** result 0 or an error code; alarmInCount and alarmOutCount are set on success. */
		void onGetNetAlarmInConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NETALARMIN_INFO info);

		void onSetNetAlarmInConfig(int result);
	}
}
