/*
 * Reads and writes one channel's motion detection through ConfigTask's Read and Write tasks.
 * Unlike the alarm config managers, the listener is passed with each call, so each answer goes
 * back to the caller that asked. The listener must not be null, since done() calls it without a
 * check.
 */
package com.mm.buss.motion;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/** Reads and writes a video channel's motion detection ("MotionDetect"); answers on the main thread. */
public class MotionConfigManager {
	private static MotionConfigManager instance;

	public static synchronized MotionConfigManager getInstance() {
		if (instance == null) {
			instance = new MotionConfigManager();
		}
		return instance;
	}

	public void getMotionConfig(DeviceInfo device, int channel, final MotionConfigListener listener) {
		new ConfigTask.Read(device, "MotionDetect", channel) {
			@Override
			protected void done(int result) {
				// Only the output count is passed on; the motion screen gets no alarm input count.
				listener.onGetMotionConfig(result, login, alarmOut, (CFG_MOTION_INFO) config);
			}
		}.start();
	}

	public void setMotionConfig(DeviceInfo device, int channel, CFG_MOTION_INFO info, final MotionConfigListener listener) {
		new ConfigTask.Write(device, "MotionDetect", channel, info) {
			@Override
			protected void done(int result) {
				// Answers only with the write's result code.
				listener.onSetMotionConfig(result);
			}
		}.start();
	}

	public interface MotionConfigListener {
		/** alarmOutCount: the device's alarm outputs, for the linkage choice. */
		void onGetMotionConfig(int result, LoginHandle loginHandle, int alarmOutCount, CFG_MOTION_INFO info);

		void onSetMotionConfig(int result);
	}
}
