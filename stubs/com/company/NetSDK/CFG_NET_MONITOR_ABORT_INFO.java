package com.company.NetSDK;

/** Stand-in for the device SDK's network-abort (offline) alarm config ("NetAbort", channel 0). */
public class CFG_NET_MONITOR_ABORT_INFO implements java.io.Serializable {
	public boolean bEnable;
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
}
