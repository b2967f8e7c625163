package com.company.NetSDK;

/** Stand-in for the device SDK's external (IPC) alarm input config ("ExAlarmInput", per alarm input). */
public class CFG_EXALARMINPUT_INFO implements java.io.Serializable {
	public CFG_ALARMIN_INFO stuAlarmIn = new CFG_ALARMIN_INFO();
}
