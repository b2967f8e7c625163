/*
 * Reads and writes one channel's network-abort alarm config through ConfigTask's Read and Write
 * tasks, and hands each answer to the single listener held here. The listener is looked up when a
 * task finishes, so whichever listener was set last hears it, and the answer is dropped when none
 * is set. A read also passes on the login and the alarm input and output counts held by the Read
 * task.
 */
package com.mm.buss.netabort;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/**
 * The network-abort (device offline) alarm config ("NetAbort").
 * Read and written per channel; each answer goes to the listener registered last, on the main thread.
 */
public class NetMonitorAbortConfigManager {
	private static NetMonitorAbortConfigManager instance;
	private NetMonitorAbortConfigListener listener;

	public static synchronized NetMonitorAbortConfigManager getInstance() {
		if (instance == null) {
			instance = new NetMonitorAbortConfigManager();
		}
		return instance;
	}

	/** Replaces the listener. */
	public void addListener(NetMonitorAbortConfigListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers {@link NetMonitorAbortConfigListener#onGetNetMonitorAbortConfig}, with the device's alarm input and output counts.
	 */
	public void requestNetMonitorAbortConfig(DeviceInfo device, int channel) {
		// login, alarmIn, alarmOut and config are fields of the Read task that done() reads; the
		// counts are boxed, so a listener must check the result before unboxing them.
		new ConfigTask.Read(device, "NetAbort", channel) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onGetNetMonitorAbortConfig(result, login, alarmIn, alarmOut, (CFG_NET_MONITOR_ABORT_INFO) config);
				}
			}
		}.start();
	}

	public void setNetMonitorAbortConfig(DeviceInfo device, int channel, CFG_NET_MONITOR_ABORT_INFO info) {
		// A write answers only with its result code.
		new ConfigTask.Write(device, "NetAbort", channel, info) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onSetNetMonitorAbortConfig(result);
				}
			}
		}.start();
	}

	public interface NetMonitorAbortConfigListener {
		/** result 0 or an error code; alarmInCount and alarmOutCount are set on success. */
		void onGetNetMonitorAbortConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NET_MONITOR_ABORT_INFO info);

		void onSetNetMonitorAbortConfig(int result);
	}
}
