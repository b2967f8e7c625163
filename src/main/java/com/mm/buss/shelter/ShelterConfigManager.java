/*
 * Follows the same pattern for the "BlindDetect" config: each request starts one ConfigTask whose
 * done hook forwards the result to the listener of that request.
 */
package com.mm.buss.shelter;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/**
 * Reads (requestShelterInfo) and writes (requestShelterConfig) a video channel's tamper detection
 * ("BlindDetect"); answers on the main thread.
 */
public class ShelterConfigManager {
	/**
	 * Lazily created under the class lock.
	 */
	private static ShelterConfigManager instance;

	public static synchronized ShelterConfigManager getInstance() {
		if (instance == null) {
			instance = new ShelterConfigManager();
		}
		return instance;
	}

	public void requestShelterInfo(DeviceInfo device, int channel, final ShelterConfigListener listener) {
		new ConfigTask.Read(device, "BlindDetect", channel) {
			@Override
			protected void done(int result) {
				// Passes on the task's login and alarm output count along with the cast config.
				listener.onGetShelterConfig(result, login, alarmOut, (CFG_SHELTER_INFO) config);
			}
		}.start();
	}

	public void requestShelterConfig(DeviceInfo device, int channel, CFG_SHELTER_INFO info,
			final ShelterConfigListener listener) {
		new ConfigTask.Write(device, "BlindDetect", channel, info) {
			@Override
			protected void done(int result) {
				// A write returns only the result code.
				listener.onSetShelterConfig(result);
			}
		}.start();
	}

	public interface ShelterConfigListener {
		/** alarmOutCount: the device's alarm outputs, for the linkage choice. */
		void onGetShelterConfig(int result, LoginHandle loginHandle, int alarmOutCount, CFG_SHELTER_INFO info);

		void onSetShelterConfig(int result);
	}
}
