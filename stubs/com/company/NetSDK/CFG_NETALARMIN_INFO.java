package com.company.NetSDK;

/** Stand-in for the device SDK's network alarm input config ("NetAlarmIn", per alarm input). */
public class CFG_NETALARMIN_INFO implements java.io.Serializable {
	public boolean bEnable;
	public int nAlarmType;
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
	public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
