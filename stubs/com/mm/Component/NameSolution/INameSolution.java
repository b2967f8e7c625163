package com.mm.Component.NameSolution;

import com.mm.Api.LoginParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the name-resolution (P2P) component. The stand-in devices answer to their serial number
 * directly (see com.mm.Component.Login.LoginManager), so this only keeps what the app sets: per-serial policies,
 * relay, SSL flag, monitor and the devices to log in ahead while the pre-login service runs.
 */
public class INameSolution {
	private static final INameSolution instance = new INameSolution();
	private final Map<String, Integer> policies = new HashMap<String, Integer>();
	private final Map<String, LoginParam> preLogin = new HashMap<String, LoginParam>();
	private String relay, country;
	private boolean useSSL;
	private int preLoginThreads;
	private IDHP2PMonitor monitor;

	public static INameSolution instance() {
		return instance;
	}

	public synchronized void setDevicePolicy(String sn, int strategy) {
		policies.put(sn, strategy);
	}

	public synchronized void resetAllPolicy() {
		policies.clear();
	}

	public synchronized void setTcpRelayInfo(String hostPort, String country) {
		this.relay = hostPort;
		this.country = country;
	}

	public synchronized void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public synchronized void setP2PMonitor(IDHP2PMonitor monitor) {
		this.monitor = monitor;
	}

	public synchronized void startPreLoginService(int threads) {
		preLoginThreads = threads;
	}

	public synchronized void stopPreLoginService() {
		preLoginThreads = 0;
	}

	public synchronized void updatePreLoginDevice(LoginParam param) {
		preLogin.put(param.getDeviceID(), param);
	}

	public synchronized void deletePreLoginDevice(String deviceId) {
		preLogin.remove(deviceId);
	}
}
