package com.company.NetSDK;

/** Stand-in for the device SDK's local alarm input config ("AlarmIn", per alarm input); nAlarmType 1 = normally open sensor. */
public class CFG_ALARMIN_INFO implements java.io.Serializable {
	public boolean bEnable;
	public int nAlarmType;
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
	public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
