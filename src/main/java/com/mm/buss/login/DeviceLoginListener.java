/*
 * All methods are default no-ops, so a listener overrides only what it needs. onDeviceEvent
 * forwards to onDeviceMessage, so overriding either one hears disconnects.
 */
package com.mm.buss.login;

/**
 * Device events of {@link DeviceLoginManager}, on the SDK's thread. The preview managers know
 * {@link #onDeviceEvent} as onDeviceMessage.
 */
public interface DeviceLoginListener {
	/** A device dropped its connection: msgName is its address, deviceId the app's id (decimal). */
	default void onDeviceEvent(String msgName, int msgCode, String deviceId) {
		onDeviceMessage(msgName, msgCode, deviceId);
	}

	default void onDeviceMessage(String msgName, int msgCode, String deviceId) {
	}

	default void onStringEvent(String msg) {
	}

	/** A login failed: header "login", the error code and the device id (decimal). */
	default void onTaskResult(String header, int code, String deviceId) {
	}
}
