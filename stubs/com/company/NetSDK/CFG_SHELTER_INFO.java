package com.company.NetSDK;

/** Stand-in for the device SDK's tamper (video blind) detection config ("BlindDetect", per video channel). */
public class CFG_SHELTER_INFO implements java.io.Serializable {
	public boolean bEnable;
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
	public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
