/*
 * A lazily created singleton holding app settings that are set one by one through its setters. The
 * values stay null until set, except the two texts, which start with English defaults.
 */
package com.mm.buss.config;

import com.mm.data.DeviceInfo;

import java.util.List;

/**
 * The app's settings for the business layer, copied in at start (UIUtility.initAppSettings): the configured
 * devices, the cloud and push settings and the texts for default names.
 */
public class BussConfig {
	private static BussConfig instance;
	private List<DeviceInfo> devices;
	/**
	 * Flags such as cloudEnabled are kept as strings, exactly as passed in, and are not parsed
	 * into booleans.
	 */
	private String cloudKey, cloudEnabled, appId, pushType, trackingEnabled, sslEnabled;
	private String remoteChannelText = "Channel", defaultFavoriteName = "Favorite";

	/**
	 * Creation is synchronized so that first callers on different threads share one instance; the
	 * fields themselves are not synchronized.
	 */
	public static synchronized BussConfig getInstance() {
		if (instance == null) {
			instance = new BussConfig();
		}
		return instance;
	}

	public void setDevices(List<DeviceInfo> devices) {
		this.devices = devices;
	}

	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}

	public void setCloudEnabled(String cloudEnabled) {
		this.cloudEnabled = cloudEnabled;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	/** The label of a channel that has no name of its own, followed by its 2-digit number. */
	public String getRemoteChannelText() {
		return remoteChannelText;
	}

	public void setRemoteChannelText(String remoteChannelText) {
		this.remoteChannelText = remoteChannelText;
	}

	public void setDefaultFavoriteName(String defaultFavoriteName) {
		this.defaultFavoriteName = defaultFavoriteName;
	}

	public void setTrackingEnabled(String trackingEnabled) {
		this.trackingEnabled = trackingEnabled;
	}

	public void setSslEnabled(String sslEnabled) {
		this.sslEnabled = sslEnabled;
	}
}
