package com.mm.buss.config;

import com.mm.data.DeviceInfo;

/**
 * Reads and writes a config by its name (the flash light's "FlashLight"); each answer goes to the listener
 * registered last, on the main thread.
 */
public class ConfigManager {
	private static ConfigManager instance;
	private ConfigListener listener;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/** Replaces the listener. */
	public void addListener(ConfigListener listener) {
		this.listener = listener;
	}

	/** Drops the listener if it is still the one registered. */
	public void removeListener(ConfigListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/** Answers with the device's config, or with cfgObj as given when it can't be read. */
	public void requestConfig(DeviceInfo device, final int channel, String cfgName, final Object cfgObj) {
		new ConfigTask.Read(device, cfgName, channel) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onGetConfig(result, channel, result == 0 ? config : cfgObj);
				}
			}
		}.start();
	}

	public void setConfig(DeviceInfo device, int channel, String cfgName, Object cfgObj) {
		new ConfigTask.Write(device, cfgName, channel, cfgObj) {
			@Override
			protected void done(int result) {
				if (listener != null) {
					listener.onConfigSaved(result);
				}
			}
		}.start();
	}

	public interface ConfigListener {
		void onGetConfig(int result, int channel, Object config);

		/** The config list only reads. */
		default void onConfigSaved(int result) {
		}
	}
}
