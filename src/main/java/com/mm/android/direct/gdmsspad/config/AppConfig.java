/*
 * Holds app-wide settings in one lazily created instance: devices, a ChannelGroup callback, push
 * and cloud settings, and several flags. Each value starts at the default in its declaration.
 * Plain setters and getters store and return values without checks.
 */
package com.mm.android.direct.gdmsspad.config;

import com.mm.data.ChannelGroup;
import com.mm.data.DeviceInfo;

import java.util.List;

public class AppConfig {
	private static AppConfig instance = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
	}
	
	private List<DeviceInfo> devices = null;
	private ChannelGroup callback= null;
	public void setCallback(ChannelGroup callback) {
		this.callback = callback;
	}
	
	private String pushType = "none";
	/**
	 * Flags like this one are kept as text and returned unchanged by their getters, so callers
	 * compare strings.
	 */
	private String enableAlerts = "true";
	private String appId = "YOUR_SENDER_ID";
	private String apiKey = "YOUR_API_KEY";
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	public void setDevices(List<DeviceInfo> devices) {
		this.devices = devices;
	}
	public List<DeviceInfo> getDevices() {
		return devices;
	}
	public void setEnableAlerts(String enableAlerts) {
		this.enableAlerts = enableAlerts;
	}
	public String getPushType() {
		return pushType;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getEnableAlerts() {
		return enableAlerts;
	}
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	
	public String getAppId() {
		return appId;
	}
	
	private String trackingEnabled = "true";
	private String platform = "DH";
	
	public void setTrackingEnabled(String trackingEnabled) {
		this.trackingEnabled = trackingEnabled;
	}
	
	public String getApiKey() {
		return apiKey;
	}
	
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getTrackingEnabled() {
		return trackingEnabled;
	}
	
	private String sslEnabled = "true";
	
	public void setSslEnabled(String sslEnabled) {
		this.sslEnabled = sslEnabled;
	}
	
	public String getPlatform() {
		return platform;
	}
	
	private String autoLogin = "true";
	
	public void setAutoLogin(String autoLogin) {
		this.autoLogin = autoLogin;
	}
	
	public String getSslEnabled() {
		return sslEnabled;
	}
	
	private String guestMode = "false";
	
	public void setGuestMode(String guestMode) {
		this.guestMode = guestMode;
	}
	
	public String getAutoLogin() {
		return autoLogin;
	}
	private String cloudEnabled = "false";
	
	public void setCloudEnabled(String cloudEnabled) {
		this.cloudEnabled = cloudEnabled;
	}
	
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case. Any other text, null
	 * included, gives false.
	 */
	public boolean isGuestMode() {
		return Boolean.valueOf(guestMode);
	}
	
	private String debugMode = "false";

	private String cloudKey = "YOUR_CLOUD_KEY";

	public String getCloudEnabled() {
		return cloudEnabled;
	}
	
	public String getCloudKey() {
		return cloudKey;
	}
	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}
}
