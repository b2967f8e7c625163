package com.mm.Component.NameSolution;

import com.mm.Api.LoginParam;

/**
 * Stand-in for the name-resolution (P2P) component, a relay service that is not rebuilt. The stand-in devices
 * answer to their serial number directly (see com.mm.Component.Login.LoginManager), so there is nothing to
 * resolve, log in ahead or relay: the calls are taken and no policy is ever pushed to the monitor.
 */
public class INameSolution {
	private static final INameSolution instance = new INameSolution();

	public static INameSolution instance() {
		return instance;
	}

	public void setDevicePolicy(String sn, int strategy) {
	}

	public void resetAllPolicy() {
	}

	public void setTcpRelayInfo(String hostPort, String country) {
	}

	public void setUseSSL(boolean useSSL) {
	}

	public void setP2PMonitor(IDHP2PMonitor monitor) {
	}

	public void startPreLoginService(int threads) {
	}

	public void stopPreLoginService() {
	}

	public void updatePreLoginDevice(LoginParam param) {
	}

	public void deletePreLoginDevice(String deviceId) {
	}
}
