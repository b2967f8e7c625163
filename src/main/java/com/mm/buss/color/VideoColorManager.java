/*
 * A singleton that starts one ConfigTask per call and passes its outcome to the listener given
 * with that call, so concurrent calls never share a listener.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

/** Reads and writes a channel's video colour ("VideoColor"); answers on the main thread. */
public class VideoColorManager {
	private static VideoColorManager instance;

	public static synchronized VideoColorManager getInstance() {
		if (instance == null) {
			instance = new VideoColorManager();
		}
		return instance;
	}

	public void getVideoColor(DeviceInfo device, int channel, final ColorCallback.Listener listener) {
		new ConfigTask.Read(device, "VideoColor", channel) {
			@Override
			protected void done(int result) {
				// On failure the colour is null.
				listener.onGetVideoColorResult(result, (AV_CFG_ChannelVideoColor) config);
			}
		}.start();
	}

	public void setVideoColor(int deviceId, int channel, AV_CFG_ChannelVideoColor color,
			final ColorSettingCallback.Listener listener) {
		// The write takes a device id and looks the device up, unlike the read, which takes the
		// device itself.
		DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
		new ConfigTask.Write(device, "VideoColor", channel, color) {
			@Override
			protected void done(int result) {
				listener.onSetVideoColorResult(result);
			}
		}.start();
	}
}
