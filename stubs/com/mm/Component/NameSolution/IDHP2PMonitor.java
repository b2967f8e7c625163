package com.mm.Component.NameSolution;

/** Stand-in for the name-resolution component's P2P monitor (implemented by the app). */
public interface IDHP2PMonitor {
	void onP2PFinish(String sn, String localAddr, int localPort, String remoteAddr, int remotePort, int type, int result,
			long startTime, long endTime);

	void onGetPolicy(String sn, int strategy);
}
