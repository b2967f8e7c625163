package com.mm.buss.config;

import com.mm.data.DeviceInfo;

import java.util.List;

/**
 * The app's settings as the business layer reads them, copied in at start (UIUtility.initAppSettings): the
 * configured devices, the cloud and push settings and the texts for default names.
 */
public class BussConfig {
	private static BussConfig instance;
	private List<DeviceInfo> devices;
	private String cloudKey, cloudEnabled, appId, pushType, trackingEnabled, sslEnabled;
	private String remoteChannelText = "Channel", defaultFavoriteName = "Favorite";

	public static synchronized BussConfig getInstance() {
		if (instance == null) {
			instance = new BussConfig();
		}
		return instance;
	}

	public List<DeviceInfo> getDevices() {
		return devices;
	}

	public void setDevices(List<DeviceInfo> devices) {
		this.devices = devices;
	}

	public String getCloudKey() {
		return cloudKey;
	}

	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}

	public String getCloudEnabled() {
		return cloudEnabled;
	}

	public void setCloudEnabled(String cloudEnabled) {
		this.cloudEnabled = cloudEnabled;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPushType() {
		return pushType;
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

	public String getDefaultFavoriteName() {
		return defaultFavoriteName;
	}

	public void setDefaultFavoriteName(String defaultFavoriteName) {
		this.defaultFavoriteName = defaultFavoriteName;
	}

	public String getTrackingEnabled() {
		return trackingEnabled;
	}

	public void setTrackingEnabled(String trackingEnabled) {
		this.trackingEnabled = trackingEnabled;
	}

	public String getSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(String sslEnabled) {
		this.sslEnabled = sslEnabled;
	}
}
